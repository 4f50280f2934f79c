/*
 * Base for the app's screens. It removes the window title and stores today's date in
 * formattedDate, formatted with the head_day string pattern. Every setContentView places the given
 * layout inside the body container of the shared base layout.
 */
package com.ralrivex.works.talbetra;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.Window;

import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class BaseActivity extends Activity
{
    String formattedDate;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        SimpleDateFormat dateFormat = new SimpleDateFormat(getString(R.string.head_day));
        formattedDate = dateFormat.format(new Date()); 
        
        // 取消标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }
    
    @Override
    public final void setContentView(int layoutResID)
    {
        super.setContentView(R.layout.base);
        ViewGroup body = (ViewGroup) findViewById(R.id.body);

        LayoutInflater.from(this).inflate(layoutResID, body);
    }
}
