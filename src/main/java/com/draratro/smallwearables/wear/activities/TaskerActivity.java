/*
 * Lists Tasker tasks fetched from the paired device and runs the one the user picks, either by
 * tapping it or by speaking its name. On connect it requests the task list. The reply fills
 * taskerDto and creates or refreshes the list adapter, whose row 0 is a voice-input entry and
 * whose later rows are tasks. A tap or a speech match opens a delayed confirmation screen carrying
 * the task, and only an OK result sends the run-task message. Each error path from the device maps
 * to its own message.
 */
package com.draratro.smallwearables.wear.activities;

import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.wearable.activity.ConfirmationActivity;
import android.support.wearable.view.WearableListView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.draratro.smallwearables.R;
import com.draratro.smallwearables.common.Constants;
import com.draratro.smallwearables.common.android.FuzzyTextMatcher;
import com.draratro.smallwearables.common.android.Logger;
import com.draratro.smallwearables.common.models.TaskerDto;
import com.draratro.smallwearables.common.models.TaskerTaskDto;
import com.draratro.smallwearables.common.wear.MessageSendCallback;

import java.util.List;

public class TaskerActivity extends WearActivity implements WearableListView.ClickListener
{
    /**
     * Request codes that tell onActivityResult which launched screen returned: speech recognition
     * or the run-task confirmation.
     */
    private static final int SPEECH_INPUT_REQUEST = 4564;
    private static final int RUN_TASK_CONFIRMATION = 1232;

    /**
     * Null until the first reply with at least one task; after that it is replaced only by another
     * non-empty reply.
     */
    private TaskerDto taskerDto;
    /**
     * Created on the first non-empty task reply; before that the list has no adapter.
     */
    private TaskerTasksListAdapter listAdapter;
    /**
     * Set when speech gave no usable match, which switches row 0 to the error microphone icon;
     * cleared each time voice input opens.
     */
    private boolean voiceInputHadError;
    /**
     * Keeps the automatic launch into voice input to at most once per activity instance, even
     * across later refreshes.
     */
    private boolean voiceInputHasBeenShown;

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_list_based);
    }

    @Override
    public void onConnected()
    {
        refresh();
    }

    @Override
    public void onTopEmptyRegionClick()
    {
    }

    @Override
    public void onClick(final WearableListView.ViewHolder viewHolder)
    {
        // Taps are ignored until a task list has arrived and while the loading indicator is up,
        // for example during a refresh.
        if(taskerDto != null && !isActivityIndicatorVisible())
        {
            final TaskerTaskDto taskerTaskDto = (TaskerTaskDto)viewHolder.itemView.getTag();
            // Only row 0 is bound with a null tag, so a null tag means the voice input row.
            if(taskerTaskDto != null)
                showRunTaskConfirmation(taskerTaskDto);
            else
                showVoiceInput();
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        try
        {
            // The confirmation screen hands back the task stored as its tag; only RESULT_OK sends
            // it, and a cancel does nothing.
            if(requestCode == RUN_TASK_CONFIRMATION)
            {
                if(resultCode == RESULT_OK)
                {
                    final TaskerTaskDto taskToRun = (TaskerTaskDto)data.getSerializableExtra(DelayedConfirmationActivity.EXTRA_TAG);
                    if(taskToRun != null)
                        sendRunTaskMessage(taskToRun);
                }
            }
            else if(requestCode == SPEECH_INPUT_REQUEST)
            {
                if(resultCode == RESULT_OK)
                {
                    // EXTRA_RESULTS holds the recognizer's candidate transcriptions, each of which
                    // is matched against the task names.
                    final List<String> possibleNames = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    if ((possibleNames != null) && (possibleNames.size() != 0))
                    {
                        final FuzzyTextMatcher fuzzyTextMatcher = new FuzzyTextMatcher(possibleNames);
                        // The matcher pulls candidates by index through this listener, which
                        // returns null once the index passes the end of the task list or when no
                        // tasks are loaded.
                        final FuzzyTextMatcher.MatchData matchData = fuzzyTextMatcher.findBestMatch(new FuzzyTextMatcher.Listener()
                        {
                            @Override
                            public FuzzyTextMatcher.MatchData getPotentialMatch(final int positionIndex)
                            {
                                FuzzyTextMatcher.MatchData potentialMatch = null;
                                if (taskerDto != null && taskerDto.getTasks() != null && positionIndex < taskerDto.getTasks().size())
                                {
                                    final TaskerTaskDto taskerTaskDto = taskerDto.getTasks().get(positionIndex);
                                    potentialMatch = new FuzzyTextMatcher.MatchData(taskerTaskDto.getName(), taskerTaskDto);
                                }
                                return potentialMatch;
                            }
                        });

                        // On a match, showVoiceInput has already cleared the error flag, so the
                        // redraw puts the plain microphone back on row 0 before the matched task
                        // goes to confirmation.
                        if (matchData != null)
                        {
                            listAdapter.refresh();
                            showRunTaskConfirmation((TaskerTaskDto) matchData.getTag());
                        }
                        else
                        {
                            showVoiceInputError();
                        }
                    }
                    else
                    {
                        showVoiceInputError();
                    }
                }
                else if(resultCode != RESULT_CANCELED)
                {
                    showVoiceInputError();
                }
            }
        }
        catch(final Exception error)
        {
            // Any exception, such as a failed cast, is logged and shown as an unknown error
            // instead of propagating.
            Logger.error("Error handling activity result.", error);

            showError(R.string.error_unknown);
        }
    }

    @Override
    public void onMessageReceivedUi(final String path, final Object data)
    {
        // Each Tasker error path shows its own message string.
        if(Constants.MessagePaths.Tasker.Error.NotInstalled.equals(path))
        {
            showError(R.string.tasker_not_installed);
        }
        else if(Constants.MessagePaths.Tasker.Error.NoPermission.equals(path))
        {
            showError(R.string.tasker_no_permissions);
        }
        else if(Constants.MessagePaths.Tasker.Error.NotEnabled.equals(path))
        {
            showError(R.string.tasker_not_enabled);
        }
        else if(Constants.MessagePaths.Tasker.Error.AccessBlocked.equals(path))
        {
            showError(R.string.tasker_access_blocked);
        }
        else if(Constants.MessagePaths.Tasker.Error.NoReceiver.equals(path))
        {
            showError(R.string.tasker_no_receiver);
        }
        else if(Constants.MessagePaths.Tasker.RefreshTasks.equals(path))
        {
            hideActivityIndicator();

            final TaskerDto refreshedTaskerDto = (TaskerDto)data;
            // A null reply, null tasks or an empty list all show the no-tasks error, and keep the
            // tasks the list already shows.
            if (refreshedTaskerDto != null && refreshedTaskerDto.getTasks() != null && refreshedTaskerDto.getTasks().size() != 0)
            {
                taskerDto = refreshedTaskerDto;
                // The list view is wired only once; later replies just redraw the existing
                // adapter, which reads the new taskerDto.
                if (listAdapter == null)
                {
                    final WearableListView listView = (WearableListView) findViewById(R.id.listView);
                    listView.setGreedyTouchMode(true);
                    listView.setClickListener(this);
                    listAdapter = new TaskerTasksListAdapter();
                    listView.setAdapter(listAdapter);
                }
                else
                {
                    listAdapter.refresh();
                }

                // Auto-launch into voice input is a setting carried by the reply, and it fires
                // only if voice input hasn't already opened in this instance.
                if(!voiceInputHasBeenShown &&  taskerDto.getLaunchToVoiceInput())
                    showVoiceInput();
            }
            else
            {
                showError(R.string.tasker_no_tasks);
            }
        }
    }

    private void refresh()
    {
        // The indicator stays up until the task reply arrives, and onClick ignores taps while it
        // is visible.
        showActivityIndicator();

        getCommunicationsHandler().sendMessage(Constants.MessagePaths.Tasker.RefreshTasks);
    }

    private void showVoiceInput()
    {
        // Marked here even when the user opens voice input by tapping, so a later refresh won't
        // launch it again.
        voiceInputHasBeenShown = true;
        voiceInputHadError = false;

        final Intent taskVoiceIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        taskVoiceIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        startActivityForResult(taskVoiceIntent, SPEECH_INPUT_REQUEST);
    }

    private void showVoiceInputError()
    {
        voiceInputHadError = true;
        // Redraws the list so row 0 picks up the error icon.
        listAdapter.refresh();
    }

    private void showRunTaskConfirmation(final TaskerTaskDto taskerTaskDto)
    {
        // The title, the task's display name as the message and the task itself as a serializable
        // tag are passed in; onActivityResult reads the tag back from the result.
        final Intent intent = new Intent(this, DelayedConfirmationActivity.class);
        intent.putExtra(DelayedConfirmationActivity.EXTRA_TITLE, getString(R.string.tasker_run_task));
        intent.putExtra(DelayedConfirmationActivity.EXTRA_MESSAGE, taskerTaskDto.getDisplayName());
        intent.putExtra(DelayedConfirmationActivity.EXTRA_TAG, taskerTaskDto);
        startActivityForResult(intent, RUN_TASK_CONFIRMATION);
    }

    private void sendRunTaskMessage(final TaskerTaskDto taskerTaskDto)
    {
        getCommunicationsHandler().sendMessage(Constants.MessagePaths.Tasker.RunTask, taskerTaskDto, new MessageSendCallback()
        {
            @Override
            public void onSuccess()
            {
                // The close-on-start setting comes from the latest task reply: this screen either
                // finishes or shows the standard success animation.
                if (taskerDto.getCloseOnTaskStart())
                {
                    finish();
                }
                else
                {
                    final Intent intent = new Intent(TaskerActivity.this, ConfirmationActivity.class);
                    intent.putExtra(ConfirmationActivity.EXTRA_ANIMATION_TYPE, ConfirmationActivity.SUCCESS_ANIMATION);
                    startActivity(intent);
                }
            }

            // The communications handler has already shown the send error, which closes this screen.
            @Override
            public void onError(final String error)
            {
            }
        });
    }

    /**
     * Maps list positions onto taskerDto: row 0 is voice input and row p is task p - 1. It reads
     * taskerDto at bind time, so it is attached only after a non-empty reply.
     */
    private class TaskerTasksListAdapter extends WearableListView.Adapter
    {
        private final LayoutInflater inflater;

        private TaskerTasksListAdapter()
        {
            inflater = LayoutInflater.from(TaskerActivity.this);
        }

        @Override
        public WearableListView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType)
        {
            return new WearableListView.ViewHolder(inflater.inflate(R.layout.layout_tasker_list_item, null));
        }

        @Override
        public void onBindViewHolder(final WearableListView.ViewHolder holder, final int position)
        {
            final ImageView imageView = (ImageView)holder.itemView.findViewById(R.id.imageView);
            final TextView titleTextView = (TextView)holder.itemView.findViewById(R.id.titleTextView);

            if(position == 0)
            {
                // Voice Input; a recycled task row loses its task tag
                holder.itemView.setTag(null);
                if(voiceInputHadError)
                    imageView.setImageResource(R.drawable.microphone_error);
                else
                    imageView.setImageResource(R.drawable.microphone);

                titleTextView.setText(R.string.tasker_voice_input);
            }
            else
            {
                imageView.setImageResource(R.drawable.task);

                // Example: with tasks [A, B, C], position 1 shows A and position 3 shows C.
                final TaskerTaskDto taskerTaskDto = taskerDto.getTasks().get(position - 1);
                holder.itemView.setTag(taskerTaskDto);
                titleTextView.setText(taskerTaskDto.getDisplayName());
            }
        }

        @Override
        public int getItemCount()
        {
            // One extra row for voice input, so 3 tasks give 4 rows.
            return taskerDto.getTasks().size() + 1;
        }

        /**
         * Redraws every row; called after a new task list arrives or the voice error flag changes.
         */
        public void refresh()
        {
            notifyDataSetChanged();
        }
    }
}
