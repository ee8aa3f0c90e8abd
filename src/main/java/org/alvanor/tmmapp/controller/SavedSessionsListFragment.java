/*
 * Lists saved sessions from the database helper in an array adapter whose rows are String arrays
 * holding the session time in seconds, the meditation id and the title. The adapter is built in
 * onCreate and filled only on the first onStart, so restarts do not add duplicate rows. Tapping a
 * row passes the parsed id, title and time to the registered listener, and an empty load calls its
 * no-sessions callback, so the listener is expected to be set before the first onStart. Edit mode,
 * flipped by toggleEditMode and reset on every start, shows a delete button on each row that
 * removes the session from both the adapter and the database.
 */
package org.alvanor.tmmapp.controller;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.alvanor.tmmapp.R;
import org.alvanor.tmmapp.model.savedsessions.SavedSessionsDatabaseHelper;

public class SavedSessionsListFragment extends ListFragment
		implements AdapterView.OnItemClickListener
{
	private SavedSessionsArrayAdapter mListAdapter;
	private boolean sessionsLoaded = false;
	private SessionListListener mSessionListListener = null;
	private boolean editMode;

	@Override
	public void onStart()
	{
		super.onStart();
		// The adapter was created in onCreate, so reattaching it here keeps the rows added by an
		// earlier loadSessions.
		setListAdapter(mListAdapter);
		ListView listView = getListView();
		listView.setCacheColorHint(getResources().getColor(
				android.R.color.transparent));
		listView.setSelector(android.R.color.transparent);
		listView.setOnItemClickListener(this);
		editMode = false;

		if (!sessionsLoaded)
		{
			loadSessions();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mListAdapter = new SavedSessionsArrayAdapter(getActivity(),
				R.layout.savedsession_item);
	}

	public void setOnSessionListListener(SessionListListener listener)
	{
		mSessionListListener = listener;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id)
	{
		if (mSessionListListener != null)
		{
			// The tag is the ViewHolder set in getView; its string fields are parsed here, so
			// session[0] and session[1] must hold integer text or parseInt throws.
			ViewHolder holder = (ViewHolder) view.getTag();
			int sessionTime = Integer.parseInt(holder.sessionTime);
			int meditationId = Integer.parseInt(holder.meditationId);
			String meditationTitle = (String) holder.title.getText();
			mSessionListListener.onSessionSelected(meditationId,
					meditationTitle, sessionTime);
		}
	}

	public void toggleEditMode()
	{
		editMode = !editMode;
		// Redrawing the rows makes getView reapply the delete button visibility for the new mode.
		mListAdapter.notifyDataSetChanged();
	}

	private void loadSessions()
	{
		// Instantiate db helper and get sessions
		SavedSessionsDatabaseHelper dbHelper = new SavedSessionsDatabaseHelper(getActivity());
		String[][] allSessions = dbHelper.getAllSessions();

		// Add every session
		for (String[] session : allSessions)
		{
			mListAdapter.add(session);
		}

		if (allSessions == null || allSessions.length == 0)
		{
			mSessionListListener.onNoSessionsFound();
		}

		sessionsLoaded = true;
	}

	/**
	 * Binds each String[] to a row; getView inflates session_label itself rather than using the
	 * resource passed to the constructor.
	 */
	private class SavedSessionsArrayAdapter extends ArrayAdapter<String[]>
	{
		private final Activity mContext;

		public SavedSessionsArrayAdapter(Activity context, int resource)
		{
			super(context, resource);
			mContext = context;
		}

		public View getView(int position, View rowView, ViewGroup parent)
		{
			if (rowView == null)
			{
				// Inflate the row view
				LayoutInflater inflater = mContext.getLayoutInflater();
				rowView = inflater.inflate(R.layout.session_label, null);

				// Create view holder for performance
				ViewHolder viewHolder = new ViewHolder();

				// View successfully inflated, cache views
				if (rowView != null)
				{
					viewHolder.title = (TextView) rowView
							.findViewById(R.id.meditation_title);
					viewHolder.subtitle = (TextView) rowView
							.findViewById(R.id.session_time);
					viewHolder.deleteButton = (ImageButton) rowView
							.findViewById(R.id.delete_button);

					rowView.setTag(viewHolder);
				}
			}

			if (rowView != null)
			{
				ViewHolder holder = (ViewHolder) rowView.getTag();
				String[] session = getItem(position);

				if (session != null)
				{
					// TODO: probably get these from an object instead
					holder.position = position;
					holder.sessionTime = session[0];
					holder.meditationId = session[1];
					holder.title.setText(session[2]);
					// INVISIBLE rather than GONE keeps the button's space, so row content does not
					// shift when edit mode toggles.
					holder.deleteButton.setVisibility(editMode ? View.VISIBLE
							: View.INVISIBLE);
					holder.deleteButton.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							// Remove from adapter
							String[] session = getItem(holder.position);
							mListAdapter.remove(session);

							// Remove from db too
							SavedSessionsDatabaseHelper dbHelper = new SavedSessionsDatabaseHelper(
									getActivity());
							// The session time string doubles as the key passed to deleteSession.
							dbHelper.deleteSession(Integer
									.parseInt(holder.sessionTime));

							// Notify adapter
							mListAdapter.notifyDataSetChanged();
						}
					});

					holder.sessionTime = session[0];
					// session[0] is in seconds; for example "90" becomes 90000 milliseconds for
					// Date.
					long dateLong = Long.valueOf(session[0]) * 1000L;
					Date date = new Date(dateLong);
					String formattedTime = new SimpleDateFormat(
							"MMMM d yyyy, h:mm a").format(date);
					holder.subtitle.setText(formattedTime);
				}
			}

			return rowView;
		}
	}

	/**
	 * Caches a row's child views and the values of the session it currently shows, stored as the
	 * row view's tag.
	 */
	static class ViewHolder
	{
		public TextView title;
		public TextView subtitle;
		public ImageButton deleteButton;
		public int position;
		public String sessionTime;
		public String meditationId;
	}

	public interface SessionListListener
	{
		public void onSessionSelected(int meditationId,
				String meditationTitle,
				int sessionTime);

		public void onNoSessionsFound();
	}
}
