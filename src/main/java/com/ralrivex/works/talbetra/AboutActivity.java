/*
 * Runs the about screen. Tapping the email row sends a send-mail intent, and a toast shows the
 * no_email string if that fails. A long press on the version text swaps it to the channel string.
 * Every time the screen is created it also runs ClockDataUploader's UploadData.
 */
package com.ralrivex.works.talbetra;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zd.upload.ClockDataUploader;

import java.io.UnsupportedEncodingException;

/**
 * 关于软件界面
 */
public class AboutActivity extends BaseActivity{

	private TextView email;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.about_layout);

		email = (TextView) findViewById(R.id.email_site);

		// 下划线
		email.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

		// 抗锯齿
		email.getPaint().setAntiAlias(true);

		// The click is set on the email row, not on the underlined text view. Any exception while
		// building or starting the intent shows the no_email toast instead of ending the activity.
		findViewById(R.id.email).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Intent mailIntent = new Intent(Intent.ACTION_SEND);
					String[] tos = { "service@mail.example" };
					mailIntent.putExtra(Intent.EXTRA_EMAIL, tos);
					mailIntent.setType("message/rfc822");
					Intent.createChooser(mailIntent, "Choose Email Client");
					startActivity(mailIntent);
				} catch (Exception e) {
					Toast.makeText(AboutActivity.this.getApplicationContext(), AboutActivity.this.getResources().getString(R.string.no_email), Toast.LENGTH_SHORT).show();
				}
			}
		});
		try {
			new ClockDataUploader(this).UploadData();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		View v = findViewById(R.id.myversion);
		v.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				TextView tv = (TextView) v;
				tv.setText(R.string.channel);
				
				System.out.println("LONGCLICK");
				// Returning true consumes the long press, so no ordinary click follows it.
				return true;
			}
		});
	}	
}
