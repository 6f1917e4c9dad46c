/*
 * Shows a list of work types passed in by the caller and returns the tapped row's index. onCreate
 * reads the "WorksType" list from the intent, then binds it through ChooseUpTypeAdapter to a
 * ListView. A row tap sets RESULT_OK with the row position under "SELECTED" and closes the screen.
 * The back button closes it without setting a result.
 */
package com.torrono.imusic.kalaok.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torrono.imusic.kalaok.application.MyReSources;
import com.torrono.imusic.kalaok.util.WorksType;

import java.util.ArrayList;

/**
 * The WorksType list is shared between initData, which fills it, and the inner adapter, which
 * reads it, so initData must run before initView attaches the adapter.
 */
public class N_ChooseUpType extends BaseActivity implements View.OnClickListener{
	
	private N_ChooseUpType myself;
	private ListView mListView;
	private ArrayList<WorksType> m_worksType;
	private ChooseUpTypeAdapter mAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myself = this;
		setContentView(MyReSources.getIdByName(getApplicationContext(), 
				"layout", "ack_n_choose_up_type"));
		initData();
		initView();
	}
	
	/**
	 * A missing or empty list triggers a back press right away, but onCreate still goes on to
	 * initView, so the adapter's getCount null check is what keeps the list from failing in that
	 * case.
	 */
	private void initData(){
		m_worksType = (ArrayList<WorksType>) getIntent()
				.getSerializableExtra("WorksType");
		if(m_worksType==null||m_worksType.size()==0){
			this.onBackPressed();
		}
	}
	
	private void initView(){
		findViewById(R.id.n_cu_back).setOnClickListener(myself);
		mListView = (ListView) findViewById(R.id.n_cu_list);
		mAdapter = new ChooseUpTypeAdapter();
		mListView.setAdapter(mAdapter);
		
		mListView.setOnItemClickListener(itemclick);
	}
	
	/**
	 * The result carries only the row position, so the caller must index into the same WorksType
	 * list it sent to find the chosen type.
	 */
	private AdapterView.OnItemClickListener itemclick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent();
			intent.putExtra("SELECTED", position);
			setResult(RESULT_OK,intent);
			onBackPressed();
			
		}
	};

	@Override
	public void onClick(View v) {
		int id=v.getId();
		if(id==R.id.n_cu_back){
			
			onBackPressed();
		}
	}
	
	/**
	 * Row i shows the m_typeName of m_worksType.get(i), with a fixed right-side arrow drawable.
	 */
	class ChooseUpTypeAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			if(m_worksType==null){
				return 0;
			}
			return m_worksType.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// A recycled row view is reused as-is, and only its text and drawable are reset, so
			// each row's text always reflects its current position.
			if(view==null){
				view=LayoutInflater.from(myself).inflate(MyReSources.getIdByName(getApplicationContext(), 
						"layout", "ack_n_cz_item"), null);
			}
			TextView tv=(TextView) view.findViewById(R.id.n_cz_item_text);
			tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ack_n_menu_go, 0);
			WorksType t = m_worksType.get(position);
			tv.setText(t.m_typeName);
			return view;
		}
		
	}

}
