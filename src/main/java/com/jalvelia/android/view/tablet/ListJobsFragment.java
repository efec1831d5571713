/*
 * Lists job ads and shows the ad that is tapped in the detail webview fragment when that fragment
 * is in the layout. When the app is online and the saved-ads manager is not yet loaded, the list
 * stays hidden until getSavedJobsTask has loaded it in the background. A click converts the
 * adapter position into a stored current index.
 */
package com.jalvelia.android.view.tablet;

import android.app.ListFragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.jalvelia.android.R;
import com.jalvelia.android.global.CJGlobal;
import com.jalvelia.android.newproducts.common.models.ClientAdOnline;

import java.util.List;

public class ListJobsFragment extends ListFragment {

	private List<ClientAdOnline> listAds;
	private int currentIndex;
	private CJGlobal cjGlobal;
	private static final int DIALOG_LOADING_ID = 1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		getListView().setVisibility(View.GONE);
		getListView().setBackgroundColor(getResources().getColor(R.color.BACKGROUND_TITLE_BAR));
		
		cjGlobal = (CJGlobal)getActivity().getApplication();
		// If the device is offline or the saved ads are already loaded, nothing is fetched and the
		// list is shown at once.
		if(cjGlobal.isOnline() && !cjGlobal.getSavedAdsManager().isLoaded()) {
			new getSavedJobsTask().execute();
		} else {
			getListView().setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		
		try{getActivity().showDialog(DIALOG_LOADING_ID);}catch(Exception e){}
		
		int cmptPosition = position;
		// Position 23 becomes 22 with 22/11 = 2, giving index 20, while position 1 becomes 0 with
		// a fixed 1, giving index -1. From saved jobs the offset is -1, so position 5 gives index
		// 6.
		if(!getActivity().getIntent().getBooleanExtra("fromSavedJobs", false)){
			position--;
			if (position > 0)
				cmptPosition = position / 11;
			else
				cmptPosition = 1;
		}else{
			cmptPosition = -1;
		}
		setCurrentIndex(position - cmptPosition);

		// In the non-saved case the item is read at the already decremented position.
		Object objet = getListAdapter().getItem(position);
		ClientAdOnline ad = (ClientAdOnline) objet;
		
		DetailJobWebviewFragment frag_webview = (DetailJobWebviewFragment)getFragmentManager().findFragmentById(R.id.frag_detail_job);
		if (frag_webview != null && frag_webview.isInLayout()) {
			frag_webview.setAd(ad);
			frag_webview.displayAdWebview();
		}
	}
	
	public List<ClientAdOnline> getListAds() {
		return listAds;
	}

	public void setListAds(List<ClientAdOnline> listAds) {
		this.listAds = listAds;
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	public void setCurrentIndex(int currentIndex) {
	
		this.currentIndex = currentIndex;
	}
	
	private class getSavedJobsTask extends AsyncTask<Void, Void, Void> {
		
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Void... v) {
			// loadSynch blocks, which is why it runs on the task's worker thread.
			cjGlobal.getSavedAdsManager().loadSynch();
			return null;
		}

		@Override
		protected void onPostExecute(Void datas) {
			// The fragment's view may be gone by now (rotation, or the user left).
			if (getView() != null)
				getListView().setVisibility(View.VISIBLE);
		}
	}
}
