/*
 * Shows a frequently-asked-questions screen as an expandable list filled from a JSON resource
 * bundled with the app. onCreate reads that resource into the json field, buildFaqData turns five
 * fixed keys into Parent groups whose Child rows carry the "Q" strings, and loadParents hands them
 * to MyExpandableListAdapter through the shared parents field. Tapping a question looks up the "A"
 * string at the same group and child index in json and shows it in an AlertSms dialog. onStart and
 * onStop report the screen's visible lifetime to EasyTracker.
 */
package com.bralavo;

import android.app.ExpandableListActivity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FAQ extends ExpandableListActivity 
{
	
	private AlertSms alertSms = new AlertSms();
	
	/**
	 * Parsed once in onCreate and read by both buildFaqData and onChildClick; if loading fails it
	 * stays null, each later lookup throws inside its own try block, the groups come up with no
	 * questions and taps show no dialog.
	 */
	private JSONObject json;

	/**
	 * One group row: text1 is the heading drawn by getGroupView and children holds the questions
	 * in the same order as the JSON array.
	 */
	private class Parent 
	{
		private String text1;
		private ArrayList<Child> children;

		public String getText1() {
			return text1;
		}

		public void setText1(String text1) {
			this.text1 = text1;
		}

		public ArrayList<Child> getChildren() {
			return children;
		}

		public void setChildren(ArrayList<Child> children) {
			this.children = children;
		}
	}

	/**
	 * One question row: text1 is the question drawn into tvChild and text2 its numbering prefix
	 * drawn into tvChildNo.
	 */
	public class Child {
		private String name;
		private String text1;
		private String text2;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getText1() {
			return text1;
		}

		public void setText1(String text1) {
			this.text1 = text1;
		}

		public String getText2() {
			return text2;
		}

		public void setText2(String text2) {
			this.text2 = text2;
		}
	}

	/**
	 * Written only by loadParents and read by the adapter, which indexes it directly, so a group
	 * position is also an index into this list.
	 */
	private ArrayList<Parent> parents;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// The feature request has to come before the activity's content view exists, so it
		// precedes the getExpandableListView call below, which sets that content up.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		try 
		{
	        InputStream is = getApplicationContext().getResources().openRawResource(R.raw.faq_data);
	        // available() is taken as the full resource length, so the whole file is read into one
	        // buffer by a single read and decoded with the platform default charset.
	        int size = is.available();
	        byte[] buffer = new byte[size];
	        is.read(buffer);
	        is.close();
	        String stBufferFAQ = new String(buffer); 
	        json = new JSONObject(stBufferFAQ);
		} 
		catch(Exception e) 
		{
			e.printStackTrace();
		}
		
		// A null indicator removes the default expand arrow from every group row.
		getExpandableListView().setGroupIndicator(null);
		registerForContextMenu(getExpandableListView());
		// Must run after json is assigned above, because buildFaqData reads every group from it.
		ArrayList<Parent> faqList = buildFaqData();
		loadParents(faqList);
	}
	
	// Overrides a method that is called when a menu item in the options menu is selected
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// The home button closes the screen and then still falls through to the superclass call,
		// whose result is returned.
		switch (item.getItemId())
		{
			// For Home button
			case android.R.id.home:
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) 
	{
		// Group positions map to JSON keys in the order buildFaqData adds them: 0 General, 1
		// EntryAndExit, 2 Photo, 3 Passport, 4 Payment. Reordering either method breaks the match
		// between a question and its answer.
		if(groupPosition == 0)
		{
			try 
			{
				// Example: tapping the second question under Photo gives groupPosition 2 and
				// childPosition 1, so the "A" of Photo[1] is shown; the lookup matches only
				// because buildFaqData added that question as child 1 of group 2.
				JSONArray jAGeneral = json.getJSONArray("General");
				JSONObject jOGeneral = jAGeneral.getJSONObject(childPosition);
				String stGeneral = jOGeneral.getString("A");
				
				alertSms.ShowAlertSms(FAQ.this, "Answer:", stGeneral, "Close", null, true, false);
			} 
			catch(Exception e) 
			{
				 e.printStackTrace();
			}
		}
		else if(groupPosition == 1)
		{
			try 
			{
				JSONArray jAEntryNExit = json.getJSONArray("EntryAndExit");
				JSONObject jOEntryNExit = jAEntryNExit.getJSONObject(childPosition);
				String stEntryNExit = jOEntryNExit.getString("A");
				
				alertSms.ShowAlertSms(FAQ.this, "Answer:", stEntryNExit, "Close", null, true, false);
			} 
			catch(Exception e) 
			{
				 e.printStackTrace();
			}
		}
		else if(groupPosition == 2)
		{
			try 
			{
				JSONArray jAPhoto = json.getJSONArray("Photo");
				JSONObject jOPhoto = jAPhoto.getJSONObject(childPosition);
				String stPhoto = jOPhoto.getString("A");
				
				alertSms.ShowAlertSms(FAQ.this, "Answer:", stPhoto, "Close", null, true, false);
			} 
			catch(Exception e) 
			{
				 e.printStackTrace();
			}
		}
		else if(groupPosition == 3)
		{
			try 
			{
				JSONArray jAPassport = json.getJSONArray("Passport");
				JSONObject jOPassport = jAPassport.getJSONObject(childPosition);
				String stPassport = jOPassport.getString("A");
				
				alertSms.ShowAlertSms(FAQ.this, "Answer:", stPassport, "Close", null, true, false);
			} 
			catch(Exception e) 
			{
				 e.printStackTrace();
			}
		}
		else if(groupPosition == 4)
		{
			try 
			{
				JSONArray jAPayment = json.getJSONArray("Payment");
				JSONObject jOPayment = jAPayment.getJSONObject(childPosition);
				String stPayment = jOPayment.getString("A");
				
				alertSms.ShowAlertSms(FAQ.this, "Answer:", stPayment, "Close", null, true, false);
			} 
			catch(Exception e) 
			{
				 e.printStackTrace();
			}
		}
		
		return super.onChildClick(parent, v, groupPosition, childPosition, id);
	}

	/**
	 * Loops i from 1 to 5, and each value picks one heading and JSON key, so group i-1 gets key
	 * i's questions. Each branch has its own try block and sets the child list before reading, so
	 * a missing or malformed key leaves that group in place with whatever questions were read
	 * before the failure. The returned list therefore holds five groups on every call.
	 */
	private ArrayList<Parent> buildFaqData() 
	{
		ArrayList<Parent> list = new ArrayList<Parent>();
		
		for(int i = 1; i < 6; i++) 
		{
			Parent parent = new Parent();
			
			if(i==1)
			{
				parent.setText1("General");
				parent.setChildren(new ArrayList<Child>());
				
				try 
				{
					JSONArray jAGeneral = json.getJSONArray("General");
					
					for(int j = 0; j < jAGeneral.length(); j++) 
					{
						JSONObject jOGeneral = jAGeneral.getJSONObject(j);
						String stGeneral = jOGeneral.getString("Q");
						
						Child child = new Child();
						
						// Numbers the questions from one, so j = 0 gives "1. " and j = 4 gives "5.
						// ".
						child.setText2(""+(j+1)+". ");
						child.setText1(stGeneral);
						
						parent.getChildren().add(child);
					}
				} 
				catch(Exception e) 
				{
					 e.printStackTrace();
				}
			}
			else if(i==2)
			{
				parent.setText1("Entry and Exit port");
				parent.setChildren(new ArrayList<Child>());
				
				try 
				{
					JSONArray jAEntryNExit = json.getJSONArray("EntryAndExit");
					
					for(int j = 0; j < jAEntryNExit.length(); j++) 
					{
						JSONObject jOEntryNExit = jAEntryNExit.getJSONObject(j);
						String stEntryNExit = jOEntryNExit.getString("Q");
						
						Child child = new Child();
						
						child.setText1(stEntryNExit);
						child.setText2(""+(j+1)+". ");
						
						parent.getChildren().add(child);
					}
				} 
				catch(Exception e) 
				{
					 e.printStackTrace();
				}
			}
			else if(i==3)
			{
				parent.setText1("Photo");
				parent.setChildren(new ArrayList<Child>());
				
				try 
				{
					JSONArray jAPhoto = json.getJSONArray("Photo");
					
					for(int j = 0; j < jAPhoto.length(); j++) 
					{
						JSONObject jOPhoto = jAPhoto.getJSONObject(j);
						String stPhoto = jOPhoto.getString("Q");
						
						Child child = new Child();
						
						child.setText1(stPhoto);
						child.setText2(""+(j+1)+". ");
						
						parent.getChildren().add(child);
					}
				} 
				catch(Exception e) 
				{
					 e.printStackTrace();
				}
			}
			else if(i==4)
			{
				parent.setText1("Passport");
				parent.setChildren(new ArrayList<Child>());
				
				try 
				{
					JSONArray jAPassport = json.getJSONArray("Passport");
					
					for(int j = 0; j < jAPassport.length(); j++) 
					{
						JSONObject jOPassport = jAPassport.getJSONObject(j);
						String stPassport = jOPassport.getString("Q");
						
						Child child = new Child();
						
						child.setText1(stPassport);
						child.setText2(""+(j+1)+". ");
						
						parent.getChildren().add(child);
					}
				} 
				catch(Exception e) 
				{
					 e.printStackTrace();
				}
			}
			else if(i==5)
			{
				parent.setText1("Payment");
				parent.setChildren(new ArrayList<Child>());
				
				try 
				{
					JSONArray jAPayment = json.getJSONArray("Payment");
					
					for(int j = 0; j < jAPayment.length(); j++) 
					{
						JSONObject jOPayment = jAPayment.getJSONObject(j);
						String stPayment = jOPayment.getString("Q");
						
						Child child = new Child();
						
						child.setText1(stPayment);
						child.setText2(""+(j+1)+". ");
						
						parent.getChildren().add(child);
					}
				} 
				catch(Exception e) 
				{
					 e.printStackTrace();
				}
			}
			
			list.add(parent);
		}
		
		return list;
	}

	/**
	 * A null list returns at once and keeps whatever parents already held. The first non-null call
	 * creates and installs the adapter; later calls swap the list and ask the existing adapter to
	 * redraw.
	 */
	private void loadParents(ArrayList<Parent> newParents) 
	{
		if (newParents == null)
		{
			return;
		}
		
		parents = newParents;
		// No adapter is set yet on the first call, which onCreate makes after building the data.
		if (this.getExpandableListAdapter() == null) 
		{
			MyExpandableListAdapter mAdapter = new MyExpandableListAdapter();
			this.setListAdapter(mAdapter);
		} 
		else 
		{
			((MyExpandableListAdapter) this.getExpandableListAdapter())
					.notifyDataSetChanged();
		}
	}
	
	private class MyExpandableListAdapter extends BaseExpandableListAdapter 
	{
		private LayoutInflater inflater;

		public MyExpandableListAdapter() 
		{
			// Built from the activity so inflated rows take the activity's theme.
			inflater = LayoutInflater.from(FAQ.this);
		}

		// This Function used to inflate parent rows view

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parentView) 
		{
			// A new row is inflated on every call and the passed convertView is not reused.
			Parent parent = parents.get(groupPosition);

			// Inflate the group row layout for parent rows
			convertView = inflater.inflate(R.layout.activity_faq, parentView,
					false);

			// Get group row elements and set values
			((TextView) convertView.findViewById(R.id.textgroup))
					.setText(parent.getText1());

			return convertView; 
		}

		// This Function used to inflate child rows view
		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parentView) 
		{
			// childPosition indexes the same list whose order onChildClick relies on to find the
			// matching answer.
			Parent parent = parents.get(groupPosition);
			Child child = parent.getChildren().get(childPosition);
			// Inflate the child row layout for child rows
			convertView = inflater.inflate(R.layout.activity_faq_child, parentView, false);

			// Get child row elements and set values
			((TextView) convertView.findViewById(R.id.tvChild)).setText(child.getText1());
			((TextView) convertView.findViewById(R.id.tvChildNo)).setText(child.getText2());
			
			return convertView;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) 
		{
			return parents.get(groupPosition).getChildren().get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) 
		{
			return 0;
		}

		@Override
		public int getChildrenCount(int groupPosition) 
		{
			int size = 0;
			// Guards a group whose child list was never set; buildFaqData sets one for each of its
			// five groups, so this only matters for lists built another way.
			if (parents.get(groupPosition).getChildren() != null)
			{
				size = parents.get(groupPosition).getChildren().size();
			}
			return size;
		}

		@Override
		public Object getGroup(int groupPosition) 
		{
			// Logs each group lookup under the tag "Parent".
			Log.i("Parent", groupPosition + "=  getGroup ");
			return parents.get(groupPosition);
		}

		@Override
		public int getGroupCount() 
		{
			return parents.size();
		}

		@Override
		public void notifyDataSetChanged() 
		{
			super.notifyDataSetChanged();
		}

		@Override
		public long getGroupId(int groupPosition) 
		{
			return 0;
		}

		@Override
		public boolean isEmpty() 
	    {
	        // Treats a list that was never loaded the same as one with no groups.
	        return (parents == null || parents.isEmpty());
	    }
		
		@Override
		public boolean areAllItemsEnabled() 
		{
			return true;
		}
		
		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) 
		{
			// Children must be selectable or the list never delivers taps to onChildClick.
			return true;
		}

		@Override
		public boolean hasStableIds() 
		{
			return true;
		}

	}  
	
	@Override
	protected void onStart() 
	{
		super.onStart();
		// Paired with activityStop in onStop so the tracker sees when this screen starts and stops
		// being visible.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() 
	{
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
}
