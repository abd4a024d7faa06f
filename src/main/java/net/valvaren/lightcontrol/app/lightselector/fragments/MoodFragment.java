/*
 * Shows the service's moods in a list for one light or group and lets the user run, rename, edit,
 * delete, add or share them. A bound LightControlService supplies the moods. When the connection
 * is made or the service reports an update, a flag is set; a 200 ms timer then posts to a
 * main-thread handler, which sees the flag, reloads the list from the service and redraws it. A
 * tap builds a MoodExecutorData for the light or group chosen by mElementIndex and mIsGroup and
 * hands it to the service. A long press opens an action dialog that starts AddEditMoodActivity, a
 * rename dialog or a delete. The service is bound in onResume and unbound in onPause.
 */
package net.valvaren.lightcontrol.app.lightselector.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import net.valvaren.lib.android.ui.EditTextEx;
import net.valvaren.lightcontrol.R;
import net.valvaren.lightcontrol.app.moods.AddEditMoodActivity;
import net.valvaren.lightcontrol.app.moods.MoodAdapter;
import net.valvaren.lightcontrol.app.moods.sharing.ShareMoodsDialog;
import net.valvaren.lightcontrol.common.MoodExecutorData;
import net.valvaren.lightcontrol.common.types.LcMood;
import net.valvaren.lightcontrol.service.LightControlService;
import net.valvaren.lightcontrol.service.events.OnMoodArrayUpdate;
import net.valvaren.lightcontrol.settings.LightControlSettings;

/**
 * Lists the moods and applies them to a light or a group.
 */
public class MoodFragment extends Fragment implements OnMoodArrayUpdate,
        AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener {

    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected; it stays null from
     * bindService until the connection callback runs.
     */
    LightControlService mService;
    ListView mListView;
    MoodAdapter mAdapter;
    /**
     * Backing list shared with mAdapter; it is cleared and refilled in place, never replaced, so
     * the adapter keeps reading the same list.
     */
    ArrayList<LcMood> mElements;
    /**
     * Taken as a group index when mIsGroup is true and as a bulb index otherwise.
     */
    int mElementIndex;
    boolean mIsGroup;
    /**
     * Set by the service callback and on connect; only the handler clears it, and only the handler
     * reloads the list.
     */
    boolean mReadTheMoods;
    Timer mTimer;
    LightControlSettings settings;

    // Arguments that keep the element index and group flag when the system recreates the fragment
    static final String KEY_ELEMENT_INDEX = "element_index";
    static final String KEY_IS_GROUP = "is_group";

    /**
     * Created on the thread that builds the fragment, normally the main thread, so handleMessage
     * may touch the list and views; the message code is not read.
     */
    public Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Ticks arrive every 200 ms, but only a tick after the flag is set does any work, so
            // an update shows within about one tick.
            if (mReadTheMoods) {
                mElements.clear();
                // Clearing the flag before getMoods means an update that arrives during the read
                // sets it again, and the next tick reloads once more.
                mReadTheMoods = false;
                mElements.addAll(mService.getMoods());
                // Redraws the rows from the refilled list without building a new adapter.
                mListView.invalidateViews();
            }
        }
    };

    /**
     * Empty constructor, must have
     */
    public MoodFragment(){
    }

    /**
     * Constructor
     */
    public MoodFragment(int elementIndex, boolean isGroup){
        super();
        mElementIndex = elementIndex;
        mIsGroup = isGroup;
        mReadTheMoods = false;
        // onCreateView reads these values back, so a fragment rebuilt through the empty
        // constructor still targets the same element.
        Bundle arguments = new Bundle();
        arguments.putInt(KEY_ELEMENT_INDEX, elementIndex);
        arguments.putBoolean(KEY_IS_GROUP, isGroup);
        setArguments(arguments);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_light_selector_mood, container, false);

        // With arguments present, the constructor's values are overwritten with the same ones;
        // without them, the fields stay at 0 and false.
        if (getArguments() != null) {
            mElementIndex = getArguments().getInt(KEY_ELEMENT_INDEX);
            mIsGroup = getArguments().getBoolean(KEY_IS_GROUP);
        }

        // Each new view starts with an empty list; it is filled on a later tick, once the
        // connection made in onResume sets mReadTheMoods.
        mElements = new ArrayList<LcMood>();

        mListView = (ListView) rootView.findViewById(R.id.fragment_mood_list_view);
        mAdapter = new MoodAdapter(getActivity(), mElements);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemLongClickListener(this);
        mListView.setOnItemClickListener(this);

        settings = new LightControlSettings(getActivity());

        // The add and share items are handled in onOptionsItemSelected.
        setHasOptionsMenu(true);

        // The fragment is kept across configuration changes; the element index and group flag
        // are also kept in its arguments, for a fragment the system recreates.
        setRetainInstance(true);

        // Paired with stopTimer in onDestroyView; startTimer cancels any earlier timer first, so
        // at most one timer runs per fragment.
        startTimer();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the ticks while the fragment has no view.
        stopTimer();
    }

    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);
    }

    @Override
    public void onResume() {
        super.onResume();
        Context context = getActivity();
        // BIND_AUTO_CREATE starts the service if it is not running; mConnection is called later,
        // so mService is still unset when this returns.
        context.bindService(new Intent(context, LightControlService.class), mConnection,
                Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onPause() {
        super.onPause();
        Context context = getActivity();
        // Unbinds with the same connection object that onResume bound.
        context.unbindService(mConnection);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        // Returns false for items this fragment does not handle, so other menu handlers can take
        // them.
        switch(item.getItemId()) {
            case R.id.menu_add_mood:
                Intent intent = new Intent(getActivity(), AddEditMoodActivity.class);
                // The element type string and index tell the editor which light or group the new
                // mood is for.
                intent = AddEditMoodActivity.setNewInputParameters(intent, (mIsGroup ? AddEditMoodActivity.ELEMENT_GROUP : AddEditMoodActivity.ELEMENT_LIGHT), mElementIndex);
                startActivity(intent);
                break;
            case R.id.menu_fragment_mood_share:
                // The share dialog gets the current service reference.
                ShareMoodsDialog dialog = new ShareMoodsDialog(getActivity(), mService);
                dialog.show();
                break;
            default:
                result = false;
                break;
        }

        return result;
    }

    protected void startTimer() {
        stopTimer();

        mTimer = new Timer();
        // Delay 0 and period 200 ms; run executes on the Timer's own thread, so it only posts
        // message code 1 to the handler and touches no views.
        mTimer.scheduleAtFixedRate(new TimerTask() {
                                       @Override
                                       public void run() {
                                           mHandler.obtainMessage(1).sendToTarget();
                                       }
                                   },
                                   0, 200);
    }

    protected void stopTimer() {
        if (mTimer != null) {
            // A canceled Timer cannot take new tasks, so startTimer always builds a new one.
            mTimer.cancel();
        }
    }

    @Override
    public void onMoodsArrayUpdated(ArrayList<LcMood> array) {
        // The array argument is not read; the handler fetches the moods from the service itself on
        // the next tick.
        mReadTheMoods = true;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        showLongClickOptionsDialog(position);
        // Returning true consumes the long press, so no click is delivered for it.
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Execute the mood
        MoodExecutorData moodData = new MoodExecutorData();
        moodData.setType(mIsGroup ? MoodExecutorData.TargetType.TT_GROUP : MoodExecutorData.TargetType.TT_LIGHT);
        // position indexes mElements, the same list and order the adapter shows.
        moodData.setMood(mElements.get(position));
        if (mIsGroup) {
            // mElementIndex is read as a group index or a bulb index depending on mIsGroup, both
            // fixed by the constructor and kept in the arguments.
            moodData.setGroup(mService.getGroupByIndex(mElementIndex));
        } else {
            moodData.setLight(mService.getBulbByIndex(mElementIndex));
        }

        mService.executeMood(moodData);
    }

    private void showLongClickOptionsDialog(final int position) {
        AlertDialog.Builder optionsAlert = new AlertDialog.Builder(getActivity());
        // System moods keep Rename and Edit disabled; Delete stays enabled for every mood.
        boolean isSystemObject = mElements.get(position).isSystemObject();

        optionsAlert.setTitle(getActivity().getText(R.string.fragment_mood_select_action));

        LayoutInflater li = LayoutInflater.from(getActivity());
        final View promptsView = li.inflate(R.layout.dialog_moods_long_click_action, null);
        // The dialog is created before the button listeners are set so that each listener can
        // dismiss it.
        final AlertDialog dialog = optionsAlert.create();

        Button buttonRename = (Button) promptsView.findViewById(R.id.mlc_rename);
        buttonRename.setEnabled(!isSystemObject);
        buttonRename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The rename dialog opens before this one is dismissed.
                showRenameDialog(position);
                dialog.dismiss();
            }
        });
        Button buttonEdit = (Button) promptsView.findViewById(R.id.mlc_edit);
        buttonEdit.setEnabled(!isSystemObject);
        buttonEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), AddEditMoodActivity.class);
                // The mood id lets the editor load the mood from the service, and the name fills
                // the title field at once.
                intent = AddEditMoodActivity.setEditInputParameters(intent, mElements.get(position).getId(), mElements.get(position).getName(), (mIsGroup ? AddEditMoodActivity.ELEMENT_GROUP : AddEditMoodActivity.ELEMENT_LIGHT), mElementIndex);
                startActivity(intent);
                dialog.dismiss();
            }
        });
        Button buttonDelete = (Button) promptsView.findViewById(R.id.mlc_delete);
        buttonDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The list changes only when the service reports the update through
                // onMoodsArrayUpdated and the next tick reloads it.
                mService.deleteMood(mElements.get(position));
                dialog.dismiss();
            }
        });

        // Zero spacing lets the inflated layout fill the dialog.
        dialog.setView(promptsView,0,0,0,0);

        dialog.show();
    }

    private void showRenameDialog(final int position){
        AlertDialog.Builder editalert = new AlertDialog.Builder(getActivity());
        editalert.setTitle(getActivity().getText(R.string.fragment_mood_rename_dlg_title));
        editalert.setMessage(getActivity().getText(R.string.fragment_mood_rename_dlg_message));

        final EditTextEx input = new EditTextEx(getActivity());
        input.setTextManagamentEnabled(true, "LightControl Mood");
        // The field starts with the mood's current name.
        input.setText(mElements.get(position).getName());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        input.setLayoutParams(lp);
        editalert.setView(input);

        editalert.setPositiveButton(getActivity().getText(R.string.button_rename_text),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            // The list holds the service's own objects, so a
                                            // renamed copy is passed and the service's unique-name
                                            // step sees the change. An empty name is passed on
                                            // unchanged.
                                            LcMood renamed = new LcMood();
                                            // The JSON round trip copies whatever fields toJSON
                                            // writes, so the renamed copy carries the same data as
                                            // the listed mood.
                                            renamed.fromJSON(mElements.get(position).toJSON());
                                            renamed.setName(input.getText().toString());
                                            mService.editMood(renamed);
                                        }
                                    });

        editalert.setNegativeButton(getActivity().getText(R.string.button_cancel_text),
                                    null);
        editalert.show();
    }

    /** Defines callbacks for service binding, passed to bindService() */
    private final ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                IBinder service) {
            // The cast holds for the binder returned by LightControlService in this process.
            LightControlService.LightControlServiceBinder binder = (LightControlService.LightControlServiceBinder) service;
            mService = binder.getService();
            // Registers this fragment to receive onMoodsArrayUpdated calls.
            mService.setOnMoodArrayUpdated(MoodFragment.this);

            // Makes the next tick load the moods for the first time after binding.
            mReadTheMoods = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Android calls this only when the connection is lost unexpectedly, not on
            // unbindService.
            mService = null;
        }
    };

}
