/*
 * Polls for a Wi-Fi connection for MainActivity: each task sleeps one second in the background,
 * then on the UI thread either reports the connection or starts a fresh task, since an AsyncTask
 * instance runs only once.
 */
package net.ralvirio.android.tools.wififileaccess;

import android.os.AsyncTask;

public class CheckConnectionTask extends AsyncTask<Void, Void, Void> {
	
	MainActivity mainActivity;
	
	public CheckConnectionTask(MainActivity mainActivity)
	{
		this.mainActivity=mainActivity;
	}

	@Override
	public void onPreExecute()
	{
		
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	@Override
	public void onPostExecute(Void res)
	{
		// A closed screen stops the chain.
		if(mainActivity.isFinishing())
			return;
		// The check runs on the UI thread, after the one-second wait.
		if(mainActivity.isNetowrkAvailable(mainActivity))
		{
			mainActivity.onNetworkConnected();
			return;
		}
		
		//continue checking
		new CheckConnectionTask(mainActivity).execute();
		
	}

}
