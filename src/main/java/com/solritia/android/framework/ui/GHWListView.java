/*
 * Shows sectioned data in a ListView by flattening the sections into adapter positions: each
 * section takes one header position, followed by its rows. A DataSource that reports zero sections
 * instead gives a flat list of section 0 rows with no headers. Each constructor installs an
 * adapter that asks the DataSource for counts and views and maps positions back to GHWIndexPath
 * values, with row -1 for a header. Item clicks go through the same mapping to the Delegate, and
 * reloadData must be called after the DataSource's counts change.
 */
package com.solritia.android.framework.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

public class GHWListView extends ListView {
	
	/**
	 * Receives the clicked view and the index path mapped from its list position.
	 */
	public interface Delegate {
		void didSelectRowAtIndexPath(View view, GHWIndexPath indexPath);
	}

	/**
	 * numberOfSectionsInListView returning 0 switches the adapter to flat mode, where only section
	 * 0 is asked for its row count.
	 */
	public interface DataSource {
		int numberOfSectionsInListView(GHWBaseAdapter adapter);
		int numberOfRowsInSection(GHWBaseAdapter adapter, int section);
		View getItemView(GHWListView listView, View convertView, GHWIndexPath indexPath);
		View getSectionView(GHWListView listView, View convertView, int section);
	}
	
	/**
	 * An inner class, so each instance belongs to a GHWListView; it adds the
	 * position-to-index-path mapping that both getView and the click listener use.
	 */
	public abstract class GHWBaseAdapter extends BaseAdapter {
		public abstract GHWIndexPath indexPathForPosition(int position);
	}
	
	public Delegate delegate = null;
	public DataSource dataSource = null;	
	public GHWBaseAdapter adapter;
	
	public GHWListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		adapter = new GHWBaseAdapter() {
			
			private int _count = 0;

			@Override
			public int getCount() {

				// Without a DataSource the count is 0, so the list asks for no views.
				if(dataSource == null) return 0;

				// Flat mode: the count is just the rows of section 0, with no header positions.
				if(dataSource.numberOfSectionsInListView(this) == 0) {
					_count = dataSource.numberOfRowsInSection(this, 0);
					return _count;
				}

				int count = 0;
				// Each section adds its header plus its rows, e.g. sections of 2 and 3 rows give 3
				// + 4 = 7 positions.
				for( int i = 0 ; i < dataSource.numberOfSectionsInListView(this) ; i++ ) {
					count += dataSource.numberOfRowsInSection(this, i) + 1;
				}

				_count = count;
				return _count;
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View view, ViewGroup parent) {
				
				GHWIndexPath indexPath = indexPathForPosition(position);

				// A negative row marks a header; parent is the list this adapter was set on, cast
				// for the DataSource calls.
				if(indexPath.row < 0) { 
					return dataSource.getSectionView((GHWListView)parent, view, indexPath.section);
				}

				return dataSource.getItemView((GHWListView)parent, view, indexPath);
			}

			// Walks the sections, subtracting each header plus its rows. With sections of 2 and 3
			// rows, 0 gives (0,-1), 1 gives (0,0) and 3 gives (1,-1), while 5 loses 3 in section
			// 0, leaving 2 and giving (1,1).
			@Override
			public GHWIndexPath indexPathForPosition(int position) {

				int section = 0;
				int row = 0;

				int numberOfSections = dataSource.numberOfSectionsInListView(this);

				// Flat mode maps the position straight to a row of section 0.
				if(numberOfSections == 0) {
					return GHWIndexPath.instance(0, position);
				}

				int count = position;

				for( section = 0 ; section < numberOfSections ; section++ ) {

					int numberOfRows = dataSource.numberOfRowsInSection(this, section);

					// A remaining count of 0 lands on this section's header.
					if(count == 0) {
						return GHWIndexPath.instance(section, -1);
					}
					
					// An empty section holds only its header, so no row can match there.
					if(count != 0 && numberOfRows != 0 && count < numberOfRows + 1) {
					
						row = count - 1;
						return GHWIndexPath.instance(section, row);
					}

					count -= numberOfRows + 1;
				}

				// Positions past the last row, such as 7 in the example above, give null.
				return null;
			}
		
		};
		
		setAdapter(adapter);
		
		init();
	}

	public GHWListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// This is the same adapter as in the three-argument constructor; any change to the
		// position mapping has to be made in all three copies.
		adapter = new GHWBaseAdapter() {
			
			private int _count = 0;

			@Override
			public int getCount() {

				if(dataSource == null) return 0;

				if(dataSource.numberOfSectionsInListView(this) == 0) {
					_count = dataSource.numberOfRowsInSection(this, 0);
					return _count;
				}

				int count = 0;
				for( int i = 0 ; i < dataSource.numberOfSectionsInListView(this) ; i++ ) {
					count += dataSource.numberOfRowsInSection(this, i) + 1;
				}

				_count = count;
				return _count;
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View view, ViewGroup parent) {
				
				GHWIndexPath indexPath = indexPathForPosition(position);

				if(indexPath.row < 0) { 
					return dataSource.getSectionView((GHWListView)parent, view, indexPath.section);
				}

				return dataSource.getItemView((GHWListView)parent, view, indexPath);
			}

			@Override
			public GHWIndexPath indexPathForPosition(int position) {

				int section = 0;
				int row = 0;

				int numberOfSections = dataSource.numberOfSectionsInListView(this);

				if(numberOfSections == 0) {
					return GHWIndexPath.instance(0, position);
				}

				int count = position;

				for( section = 0 ; section < numberOfSections ; section++ ) {

					int numberOfRows = dataSource.numberOfRowsInSection(this, section);

					if(count == 0) {
						return GHWIndexPath.instance(section, -1);
					}
					
					if(count != 0 && numberOfRows != 0 && count < numberOfRows + 1) {
					
						row = count - 1;
						return GHWIndexPath.instance(section, row);
					}

					count -= numberOfRows + 1;
				}

				return null;
			}
		
		};

		setAdapter(adapter);
		
		init();
	}

	public GHWListView(Context context) {
		super(context);
		
		// This is the third copy of the same adapter; keep it in step with the other two
		// constructors.
		adapter = new GHWBaseAdapter() {
			
			private int _count = 0;
			
			@Override
			public int getCount() {

				if(dataSource == null) return 0;

				if(dataSource.numberOfSectionsInListView(this) == 0) {
					_count = dataSource.numberOfRowsInSection(this, 0);
					return _count;
				}

				int count = 0;
				for( int i = 0 ; i < dataSource.numberOfSectionsInListView(this) ; i++ ) {
					count += dataSource.numberOfRowsInSection(this, i) + 1;
				}

				_count = count;
				return _count;
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View view, ViewGroup parent) {
				
				GHWIndexPath indexPath = indexPathForPosition(position);

				if(indexPath.row < 0) { 
					return dataSource.getSectionView((GHWListView)parent, view, indexPath.section);
				}

				return dataSource.getItemView((GHWListView)parent, view, indexPath);
			}

			@Override
			public GHWIndexPath indexPathForPosition(int position) {

				int section = 0;
				int row = 0;

				int numberOfSections = dataSource.numberOfSectionsInListView(this);

				if(numberOfSections == 0) {
					return GHWIndexPath.instance(0, position);
				}

				int count = position;

				for( section = 0 ; section < numberOfSections ; section++ ) {

					int numberOfRows = dataSource.numberOfRowsInSection(this, section);

					if(count == 0) {
						return GHWIndexPath.instance(section, -1);
					}
					
					if(count != 0 && numberOfRows != 0 && count < numberOfRows + 1) {
					
						row = count - 1;
						return GHWIndexPath.instance(section, row);
					}

					count -= numberOfRows + 1;
				}

				return null;
			}
		
		};

		setAdapter(adapter);
		
		init();
	}
	
	private void init() {

		// Clicks go through the same position mapping, after the header views, so a section
		// header tap reaches the delegate with row -1.
		setOnItemClickListener(new OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				// Without a delegate, clicks are ignored.
				if(delegate == null) return;

				// ListView positions count header views first, so with one header view, position 1
				// becomes adapter position 0, the first section header.
				GHWIndexPath indexPath = adapter.indexPathForPosition(position - getHeaderViewsCount());
				delegate.didSelectRowAtIndexPath(view, indexPath);				
			}
			
		});
		
	}

	/**
	 * The adapter is detached before the footer is added and set again afterwards, so that
	 * ListView wraps it together with the new view.
	 */
	@Override
	public void addFooterView(View footerView) {
		
		if(getAdapter() != null) {
			setAdapter(null);
		}
		
		super.addFooterView(footerView);
		setAdapter(adapter);
	}

	/**
	 * Uses the same detach-and-reattach as addFooterView; each header also shifts click positions
	 * by one, which init's listener offsets.
	 */
	@Override
	public void addHeaderView(View headerView) {
		
		if(getAdapter() != null) {
			setAdapter(null);
		}

		super.addHeaderView(headerView);
		setAdapter(adapter);
	}
	
	/**
	 * Makes the list call getCount again, so the counts come fresh from the DataSource.
	 */
	public void reloadData() {
		adapter.notifyDataSetChanged();
	}

	public void setDataSource(DataSource dataSource) {
		this.dataSource = dataSource;
		adapter.notifyDataSetChanged();
	}
	
}
