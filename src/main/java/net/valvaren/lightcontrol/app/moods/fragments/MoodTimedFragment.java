/*
 * Edits the ordered list of time slots of a timed mood, and whether it loops, for a host that
 * implements IEditMoodFragments and later reads getTimeSlots and isMoodLooping. onAttach records
 * the operation and mood from the host, onCreateView builds the list and starts a 200ms timer, and
 * onResume binds LightControlService. Each timer tick posts to mHandler, which redraws rows the
 * adapter flags and, after the first connection, loads the slots once: from a JSON copy of the
 * service's mood for an edit, from the host's mood for an import, and not at all for a new mood.
 * Slots are added by button or menu, reordered or deleted from a long-click dialog, and given a
 * light state through an activity result.
 */
package net.valvaren.lightcontrol.app.moods.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;

import net.valvaren.lightcontrol.R;
import net.valvaren.lightcontrol.app.moods.IEditMoodFragments;
import net.valvaren.lightcontrol.app.moods.MoodOperationType;
import net.valvaren.lightcontrol.app.moods.TimedMoodAdapter;
import net.valvaren.lightcontrol.common.enums.MoodType;
import net.valvaren.lightcontrol.common.types.LcLightState;
import net.valvaren.lightcontrol.common.types.LcMood;
import net.valvaren.lightcontrol.common.types.LcTimeSlotEntry;
import net.valvaren.lightcontrol.service.LightControlService;

import org.json.JSONException;
import org.json.JSONObject;

public class MoodTimedFragment extends Fragment
        implements View.OnClickListener, AdapterView.OnItemLongClickListener
        {

    /**
     * Set in onServiceConnected and cleared on disconnect; the load in mHandler reads it only
     * after a connection has raised mNeedUpdate.
     */
    LightControlService mService;
    TimedMoodAdapter mAdapter;

    boolean mIsGroup;
    int mElementIndex;

    // Used for edit a mood
    MoodOperationType mOperation;
    String mMoodIdToEdit;
    LcMood mMoodToEdit;
    /**
     * Guards the one-time load in mHandler. Because the instance is retained, it stays true across
     * view rebuilds, so a rebuilt list is not reloaded over the user's changes.
     */
    boolean mIsInitialized;

    /**
     * Null whenever no timer runs; startTimer and stopTimer keep at most one alive.
     */
    Timer mTimer;

    // Defined entries
    ArrayList<LcTimeSlotEntry> mElements;

    //Layout objects
    ListView mListView;
    Button mButtonAdd;
    CheckBox mCheckIsLooping;

    // Used for GUI update
    // The handler is used for post events from the timer
    public Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Update the light state every 200ms
            if(mAdapter.getNeedUpdate()){
                // Reset the flag
                mAdapter.clearNeedUpdate();
                // invalidateViews redraws the visible rows without telling the list that the data
                // set changed.
                mListView.invalidateViews();
            }

            if(mNeedUpdate){
                // Cleared before the work so that each service connection causes exactly one pass.
                mNeedUpdate = false;
                // A new mood never loads anything. Later connections, after each resume, skip this
                // block and only notify the adapter.
                if(!mIsInitialized && mOperation != MoodOperationType.AEMO_NEW) {
                    mIsInitialized = true;

                    if(mOperation == MoodOperationType.AEMO_EDIT){
                        // For edits the mood is fetched fresh from the service by id rather than
                        // using the object handed over by the activity, as a copy, so slot changes
                        // reach the service only on Save.
                        mMoodToEdit = null;

                        // With no id, mMoodToEdit stays null, so the list below ends up empty.
                        if(mMoodIdToEdit != null){
                            mMoodToEdit = new LcMood();
                            mMoodToEdit.fromJSON(mService.getMoodById(mMoodIdToEdit).toJSON());
                        }
                    }

                    // Clearing first means slots added before the first connection are replaced by
                    // the loaded ones.
                    mElements.clear();
                    // Any other mood type, or no mood, leaves the list empty and the loop box as
                    // it was.
                    if(mMoodToEdit != null && mMoodToEdit.getType() == MoodType.MT_TIMED_MOOD){
                        mElements.addAll(mMoodToEdit.getTimeSlots().getAllSlots());
                        mCheckIsLooping.setChecked(mMoodToEdit.isLooping());
                    }
                }
                mAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Raised by onServiceConnected and consumed by mHandler on its next tick, at most 200ms later.
     */
    boolean mNeedUpdate;

    /**
     * The system needs this no-argument constructor to recreate the fragment; the element info is
     * set afterwards through setElementInfo.
     */
    public MoodTimedFragment(){
        super();

        mIsGroup = false;
        mElementIndex = 0;

        mIsInitialized = false;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_mood_time, container, false);

        // Initialize layout objects; a retained instance keeps its slots when the view is rebuilt
        if (mElements == null) {
            mElements = new ArrayList<LcTimeSlotEntry>();
        }
        // The adapter shares mElements itself, so every change to the list here shows once the
        // adapter is notified or the rows are invalidated.
        mAdapter = new TimedMoodAdapter(getActivity(), mElements, this);
        mAdapter.setElementInfo(mIsGroup, mElementIndex);

        mListView = (ListView)rootView.findViewById(R.id.fragment_mood_time_list_view);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemLongClickListener(this);

        mCheckIsLooping = (CheckBox)rootView.findViewById(R.id.fragment_mood_time_loop);
        mButtonAdd = (Button)rootView.findViewById(R.id.fragment_mood_time_add_button);
        mButtonAdd.setOnClickListener(this);

        setHasOptionsMenu(true);
        setRetainInstance(true);

        // The load waits for a fresh connection, and onResume binds after this view exists.
        mNeedUpdate = false;

        // Start the update timer
        startTimer();

        return rootView;
    }

            @Override
            public void onDestroyView() {
                // Stopping here keeps ticks from touching a list view that is gone; the next
                // onCreateView starts a new timer.
                super.onDestroyView();

                // Stop the timer
                stopTimer();
            }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The hosting activity must implement IEditMoodFragments; any other host fails here with a
        // ClassCastException. A retained instance keeps what its first host gave, because a
        // recreated host attaches it before reading its own operation.
        if (mOperation == null) {
            mOperation = ((IEditMoodFragments)activity).getOperation();
            mMoodIdToEdit = ((IEditMoodFragments)activity).getIdToEdit();
            mMoodToEdit = ((IEditMoodFragments)activity).getMoodToEdit();
        }

    }

    @Override
    public void onResume() {
        // Binding on each resume and unbinding on each pause keeps the two calls paired. Each
        // resume also reconnects and raises mNeedUpdate again.
        super.onResume();

        // Connect to the service
        Context context = getActivity();
        context.bindService(new Intent(context, LightControlService.class), mConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Disconnect from the service
        Context context = getActivity();
        context.unbindService(mConnection);
    }

            @Override
            public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
                inflater.inflate(R.menu.fragment_timed_mood_actions, menu);
                super.onCreateOptionsMenu(menu, inflater);
            }

            @Override
            public boolean onOptionsItemSelected(MenuItem item) {
                // Returns true only for the add item, so any other item is left to other handlers.
                boolean result = true;

                switch (item.getItemId()) {
                    case R.id.menu_timed_mood_add_time_slot:
                        addTimeSlot();
                        break;

                    default:
                        result = false;
                        break;
                }

                return result;
            }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The adapter edits a slot's light state under this request code; a cancelled result
        // changes nothing.
        if(requestCode == TimedMoodAdapter.NEW_LIGHT_STATE_ACTIVITY && resultCode != Activity.RESULT_CANCELED){
            LcLightState newState = new LcLightState();
            // The position comes back in the result and picks the row whose state is replaced.
            int position = data.getExtras().getInt("key_result_position");
            try {
                String lsData = data.getExtras().getString("result_light_state");
                // With no state in the result, or JSON that cannot be parsed, the slot gets a
                // fresh default LcLightState.
                if(lsData != null) {
                    JSONObject json = new JSONObject(lsData);
                    newState.fromJSON(json);
                }
            } catch (JSONException ex){
                // Invalid data
            }

            mElements.get(position).setLightState(newState);

            mListView.invalidateViews();
        }
    }

    /**
     * Define the element to which this fragment is related
     * @param isGroup true if this is linked to group, false if to bulb
     * @param elementId groupId if it is group, bulbId if it is bulb
     */
    public void setElementInfo(boolean isGroup, int elementId) {
        // May be called before the view exists. The fields then reach the adapter in onCreateView;
        // otherwise they are passed to it here as well.
        mIsGroup = isGroup;
        mElementIndex = elementId;
        if(mAdapter != null)
            mAdapter.setElementInfo(isGroup, elementId);
    }

    // Service bindings
    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            mService = ((LightControlService.LightControlServiceBinder)binder).getService();
            // The handler loads or refreshes on its next tick rather than here.
            mNeedUpdate = true;
        }
        @Override
        public void onServiceDisconnected(ComponentName className) {
            mService = null;
        }
    };

    protected void startTimer(){
        stopTimer();

        // Initialize timer for update
        // Posts a message to the handler every 200ms, which refreshes the list views.
        mTimer = new Timer();
        // Starts with no delay and repeats every 200ms on the timer's own thread, so run only
        // posts a message instead of touching views.
        mTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                mHandler.obtainMessage(1).sendToTarget();
            }
        }, 0, 200);
    }

    protected void stopTimer(){
        if(mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * position is fixed when the dialog opens. For example, with 3 slots a long click on row 2
     * disables Move Down, and Move Up swaps rows 2 and 1.
     */
    private void showLongClickOptionsDialog(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getActivity().getText(R.string.fmt_lacd_select_action));
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_mood_timed_long_click_action, null);
        final AlertDialog dialog = builder.create();

        // Setup button Move Up
        Button moveUp = (Button)view.findViewById(R.id.d_mood_timed_move_up);
        if(position <= 0){
            moveUp.setEnabled(false);
        }
        moveUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click handlers repeat the bounds checks, so a swap never goes past either
                // end.
                if(position > 0) {
                    Collections.swap(mElements, position, position - 1);
                }
                // A swap keeps the row count, so redrawing the rows is enough.
                mListView.invalidateViews();
                dialog.dismiss();
            }
        });

        // Setup button Move Down
        Button moveDown = (Button)view.findViewById(R.id.d_mood_timed_move_down);
        if(position >= mElements.size()-1){
            moveDown.setEnabled(false);
        }
        moveDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(position < mElements.size() - 1) {
                    Collections.swap(mElements, position, position + 1);
                }
                mListView.invalidateViews();
                dialog.dismiss();
            }
        });

        // Setup button Delete
        Button delete = (Button)view.findViewById(R.id.d_mood_timed_delete);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mElements.remove(position);
                // Removing a row changes the count, so the adapter is notified rather than only
                // redrawn.
                mAdapter.notifyDataSetChanged();
                dialog.dismiss();
            }
        });

        // Zero spacing places the inflated layout flush against the dialog's edges.
        dialog.setView(view, 0, 0, 0, 0);
        dialog.show();
    }

            @Override
            public void onClick(View view) {
                switch(view.getId()) {
                    case R.id.fragment_mood_time_add_button:
                        addTimeSlot();
                        break;
                }
            }

    /**
     * Appends a default entry at the end of the list.
     */
    void addTimeSlot(){
        LcTimeSlotEntry entry = new LcTimeSlotEntry();
        mElements.add(entry);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Reads the check box, so it needs the view to have been created.
     */
    public boolean isMoodLooping(){
        return mCheckIsLooping.isChecked();
    }

    /**
     * Returns the live list the adapter shows, so the caller sees later edits and any change it
     * makes shows in the list too.
     */
    public ArrayList<LcTimeSlotEntry> getTimeSlots(){
        return mElements;
    }

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                showLongClickOptionsDialog(position);
                return true;
            }
        }
