/*
 * Sends the locally counted widget and clock events to a stats server, one HTTP GET per day found
 * in the event file. UploadData checks that some network is connected and then starts a background
 * thread. That thread asks DataManager for the distinct dates and builds a query for each with
 * MakeURI. Only when every request returns a 2xx status does it delete the event file and record
 * today as the last upload day.
 */
package com.zd.upload;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ClockDataUploader {
	
	/**
	 * Base address; MakeURI appends the URL-encoded payload after the trailing "p=".
	 */
	private final String URI = "http://widget.stats.example?p=";
	private Context context;
	private DataManager dataManager;
	private ConnectivityManager connectivityManager;//网络管理器
	
	public ClockDataUploader(Context context){
		dataManager = DataManager.getInstance();
		this.context = context;
		connectivityManager = (ConnectivityManager)
		context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}
	
	public void UploadData() throws UnsupportedEncodingException{
		Log.i("Test", "no have uplaoded");
		// With no connected network nothing is started, so the stored events stay for a later
		// call.
		if (IsConnected()){
			// The requests run on their own thread because HttpClient.execute blocks on network
			// I/O.
			Thread thread = new Thread(new UploadThread());
			thread.start();
		}
	}
	private boolean IsConnected() {
		boolean ret = false;
		// Returns true on the first connected network of any type; ret stays false when the array
		// is empty.
		NetworkInfo[] networkInfos = connectivityManager.getAllNetworkInfo();
		for(NetworkInfo networkInfo:networkInfos){//连接情况
			ret = networkInfo.isConnected();
			if(ret){
				Log.i("Test", "The NetWork Is : connected");
				return true;
			}
		}
		Log.i("Test", String.valueOf(ret));
		return ret;
	}
	




	private class UploadThread implements Runnable{

		@Override
		public void run() {
			Set<String> selectedDateSet = dataManager.readContainedDate(context);
			// readContainedDate returns null when the event file did not exist (it is created
			// then) or could not be read, so in that case nothing is sent or cleared.
			if (selectedDateSet != null) {
				// Set to false by any response outside 200 to 299 or a failed request, which keeps
				// the stored data for a later attempt.
				boolean ret = true;
				for (String date : selectedDateSet) {
					String URI =  MakeURI(date);
		    		try {
		    			HttpClient httpClient = new DefaultHttpClient();
		    			HttpGet httpGet = new HttpGet(URI);
						HttpResponse response = httpClient.execute(httpGet);
						StatusLine statusLine = response.getStatusLine();
						int statuscode = statusLine.getStatusCode();
						// A new client is made for each date, so it is shut down right after the
						// status has been read.
						httpClient.getConnectionManager().shutdown();
						if ((statuscode >= 300)||(statuscode <200)) {
							Log.i("Test", "upload failed");
							ret = false;
						}else{
							Log.i("Test", "upload Ok!");
						}
					} catch (ClientProtocolException e) {
						e.printStackTrace();
						ret = false;
					} catch (IOException e) {
						e.printStackTrace();
						ret = false;
					}
				}
				// A single failed date keeps the whole file, so on the next attempt dates that
				// already succeeded are sent again.
				if (ret) {
					dataManager.ClearData(context);
					dataManager.setUploaded(context);
				}
			}
		}
		
	}
	
	/**
	 * Builds pipe-separated key=value pairs, e.g.
	 * "s=3007|ac=1|c=US|lg=en|ch=...|dt=<day>|uuid=...|wo=3|cu=0|co=1|...|su=1,0", then
	 * URL-encodes the whole string so the pipes and commas become %7C and %2C.
	 */
	private String MakeURI(String selectedDate){
		StringBuilder sBuilder = new StringBuilder();
		
		sBuilder.append(UploadSetting.SOFTWARE_ID + "=" + dataManager.GetSoftWareID());
		// Fixed to true, so ac is always 1.
		boolean activeClock = true;
		sBuilder.append("|ac=" + (activeClock?1:0));
		sBuilder.append("|c=" + dataManager.getCountryCode());
		sBuilder.append("|lg=" + dataManager.getLanguageCode());
		sBuilder.append("|ch=" + dataManager.GetTONGDAOVALUE(context));
		sBuilder.append("|dt=" + selectedDate);
		sBuilder.append("|uuid=" + dataManager.readUUIDFromFile(context));
		
		sBuilder.append(
			"|wo=" + dataManager.readFromFile(context,selectedDate,UploadSetting.OPEN_MAIN_DESIGN));
		sBuilder.append(
			"|cu=" + dataManager.readFromFile(context,selectedDate,UploadSetting.CLICK_VIRGO_WIDGET));
		// co, bu, bo and ao are sent as 0 or 1 flags for whether the day had any such event, while
		// wo, cu, al, ck, mg and cm carry the raw count.
		sBuilder.append("|co=" + (dataManager.readFromFile(context,selectedDate,UploadSetting.CLOCK_USER) > 0?1:0));
		sBuilder.append("|bu="+(dataManager.readFromFile(context,selectedDate,UploadSetting.CLOCK_DESIGN_DOWNLOAD) > 0?1:0));
		sBuilder.append("|bo=" + (dataManager.readFromFile(context,selectedDate,UploadSetting.TELL_TIME_USER) > 0?1:0));
		sBuilder.append("|ao=" + (dataManager.readFromFile(context,selectedDate,UploadSetting.TELL_TIME_DOWNLOAD) > 0?1:0));
		sBuilder.append(
			"|al=" + dataManager.readFromFile(context,selectedDate,UploadSetting.ALREADY_INSTALL));
		sBuilder.append(
			"|ck=" + dataManager.readFromFile(context,selectedDate,UploadSetting.CLICK_KNOWN_SOMETHING));
		sBuilder.append(
			"|mg=" + dataManager.readFromFile(context,selectedDate,UploadSetting.MAIN_GUIDE_DOWNLOAD));
		sBuilder.append(
			"|cm=" + dataManager.readFromFile(context,selectedDate,UploadSetting.CLICK_MORE_TIME));
		// su pairs two stored integers that are not per day, each 0 when unset.
		sBuilder.append("|su=" + dataManager.readIntFromPrefFile(context,UploadSetting.WIDGETEXIST1)
				+","+dataManager.readIntFromPrefFile(context,UploadSetting.WIDGETEXIST2));
		
		String URI_temp = sBuilder.toString();
		Log.i("Testuri", URI_temp);
		System.out.println("URI==================="+URI_temp);
		try {
			URI_temp = this.URI + URLEncoder.encode(URI_temp,"UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			URI_temp = this.URI;
		}
		
		return URI_temp;
	}



}
