/*
 * Drives the save-activity screen: ActivitySaveDataViewModel holds the form values, and lazily
 * built commands expose the actions to bound views. create() makes a backup and seeds the edit
 * fields. The time picker, comments dialog and edit-save command each write their value straight
 * back into the application's run data. Saving doubles the stars into emiScore and starts
 * SaveTijdOnlineTask, which shows a progress dialog and uploads the backup data off the main
 * thread. On success it posts tijdOpslaanTask to tidy up the run data and then finishes the
 * activity. On failure it cancels itself, hides the progress dialog and posts a dialog that can
 * start a fresh upload.
 */
package nl.jalnedex.mmt.viewmodels;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import java.util.Calendar;

import nl.jalnedex.bindroid.commands.Command;
import nl.jalnedex.core.activity.TijdBackupManager;
import nl.jalnedex.core.ui.controls.TimeWithSecondsPicker;
import nl.jalnedex.core.util.AnalyticsWrapper;
import nl.jalnedex.mmt.MmtApplication;
import nl.jalnedex.mmt.R;
import nl.jalnedex.mmt.activities.ActivitySaveActivity;
import nl.jalnedex.mmt.fragments.activity.ActivitySaveDialogFragment;

public class ActivitySaveViewModel extends BaseViewModel {

	private static final String TAG = "ActivitySaveViewModel";
	
	private FragmentActivity mTargetActivity;
	private ActivitySaveDialogFragment mCommentsDialog;
	private ProgressDialog mProgressDialog;
	protected TijdBackupManager mBackupManager;
	
	//DataViewModels
	public final ActivitySaveDataViewModel mDataViewModel = new ActivitySaveDataViewModel();
	
	private Command mSaveCommand;
	private Command mEditTimeCommand;
	private Command mEditSaveChangesCommand;
	private Command mCommentsCommand;
	private Command mSaveCommentsCommand;
	private Command mTimePickerCommand;	

	/**
	 * Created with no Looper argument, so it is bound to the thread that builds this view model;
	 * tasks posted from doInBackground therefore run on that thread, not on the background one.
	 */
	final Handler tijdOpslaanHandler = new Handler();
	/**
	 * Runs only after the upload succeeded. It stops the timer, marks the profile for reload,
	 * drops the backup, clears the run data and sets the status text before setting the result
	 * code.
	 */
	final Runnable tijdOpslaanTask = new Runnable() {
		@Override
		public void run() {
			Log.i("OPSLAAN", "Tijd is online opgeslagen.");
			// Stop de timer
			mApp.getRunData().stop();
			
			// De activiteit is aangepast, ververs het persoonlijke profiel
			mApp.setForceReloadProfiel(true);
			// Verwijder de temp backup
			mBackupManager.discardBackup(mApp.getRunData().getBackupId());
			// reset data
			mApp.getRunData().reset();
			// reset de inschrijving
			mApp.getRunData().resetInschrijving();
			mApp.getRunData().resetTegelState();
			// Update de status
			mApp.getRunData().setStatusMessage(getString(R.string.activity_save_time_saved));

			Log.i("OPSLAAN", "Tijd is opgeslagen en status geupdate.");
			
			// The result code lets the caller of this activity tell that the time was saved
			// online.
			mTargetActivity.setResult(ActivitySaveActivity.RESULT_ONLINE_OPGESLAGEN);
		}
	};

	/**
	 * Shown after a failed or thrown upload. "Yes" calls startTijdOpslaan, which always builds a
	 * new task, because an AsyncTask instance runs only once.
	 */
	final Runnable tijdOpslaanRetryTask = new Runnable() {
		@Override
		public void run() {
			AlertDialog.Builder builder = new AlertDialog.Builder(mTargetActivity);
			builder.setTitle(getString(R.string.activity_save_error_saving))
				.setMessage(getString(R.string.activity_save_error_saving_message))
				.setCancelable(true)
				.setPositiveButton(getString(R.string.yes),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// Start de upload opnieuw
								startTijdOpslaan();
								dialog.dismiss();
							}
						})
				.setNegativeButton(getString(R.string.no),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
			AlertDialog alert = builder.create();
			// If the activity's window is already gone, show() throws BadTokenException and the
			// retry prompt is silently skipped.
			try {
				alert.show();
				} catch (WindowManager.BadTokenException e) {
					//Activity is al gesloten? Doe niets..
				}
		}
	};

	public ActivitySaveViewModel(FragmentActivity targetActivity) {
		mTargetActivity = targetActivity;
		mApp = (MmtApplication) targetActivity.getApplication();
		mBackupManager = mApp.getBackupManager();
	}
	
	/**
	 * The backup is created before the edit fields are filled, so saveTijdOnline later uploads
	 * data from it.
	 */
	public void create() {
		mBackupManager.createBackup();
		
		//Ophalen data van opgeslagen backup
		mDataViewModel.setEditDistanceInMeters(mApp.getRunData().getDistance());
		mDataViewModel.setEditTime(mApp.getRunData().getFormatter().getRunningTimeFormatted());
	}
	
	/**
	 * Built on first call and cached, so every call returns the same Command instance; the other
	 * command getters follow the same pattern.
	 */
	public Command getSaveCommand() {
		if (mSaveCommand != null)
			return mSaveCommand;
		
		mSaveCommand = new Command() {
			@Override
			public boolean Invoke(View sender, Object... parameters) {
				return doSave();
			}
		};
		
		return mSaveCommand;
	}
	
	private boolean doSave() {
		// Half stars count: 4.5 stars gives 9.
		mApp.getRunData().emiScore = (int) (mDataViewModel.getStars() * 2);
		
		Log.d(TAG, "time = "
				+ mDataViewModel.getEditTime());
		Log.d(TAG,
				"distance = "
						+ mDataViewModel.getEditDistanceInMeters());
		Log.d(TAG, "emi score = " + mDataViewModel.getStars());
		Log.d(TAG, "gear id = " + mDataViewModel.getGear());
		Log.d(TAG, "comments = " + mDataViewModel.getComments());
		Log.d(TAG, "facebooktoggle = " + mDataViewModel.getFacebookToggle());
		Log.d(TAG, "twittertoggle = " + mDataViewModel.getTwitterToggle());
		
		// The upload runs asynchronously, so true only means the save was started; success or
		// failure is handled by SaveTijdOnlineTask.
		startTijdOpslaan();
		
		return true;
	}
	
	public Command getEditTimeCommand() {
		if (mEditTimeCommand != null)
			return mEditTimeCommand;
		
		mEditTimeCommand = new Command() {
			@Override
			public boolean Invoke(View sender, Object... parameters) {
				return doEditTime();
			}
		};
		
		return mEditTimeCommand;
	}
	
	private boolean doEditTime() {
		return true;
	}
	
	public Command getEditSaveChangesCommand() {
		if (mEditSaveChangesCommand != null)
			return mEditSaveChangesCommand;
		
		mEditSaveChangesCommand = new Command() {
			@Override
			public boolean Invoke(View sender, Object... parameters) {
				return doSaveChanges();
			}
		};
		
		return mEditSaveChangesCommand;
	}

	/**
	 * Copies the edited distance back into the run data; the time is written separately by the
	 * time picker's OK button.
	 */
	private boolean doSaveChanges() {
		mApp.getRunData().setDistance(mDataViewModel.getEditDistanceInMeters());
		return true;
	}
	
	public Command getCommentsCommand() {
		if (mCommentsCommand != null)
			return mCommentsCommand;

		mCommentsCommand = new Command() {
			@Override
			public boolean Invoke(View sender, Object... parameters) {
				return doComments();
			}
		};
		
		return mCommentsCommand;
	}

	private boolean doComments() {
		AnalyticsWrapper.sendButtonPressEvent("tijd_opslaan_commentaar_invullen");
		
		// The dialog is kept in a field so that doSaveComments can dismiss it. doComments must
		// therefore run before the save-comments command.
		mCommentsDialog = new ActivitySaveDialogFragment();
		mCommentsDialog.setViewModel(this);
		String currentComment = mApp.getRunData().userComments;
		// A null comment in the run data is shown as an empty string in the edit field.
		mDataViewModel.setComments(currentComment == null ? "" : currentComment);
		mCommentsDialog.show(mTargetActivity.getSupportFragmentManager(), null);
		
		return true;
	}
	
	
	public Command getSaveCommentsCommand() {
		if (mSaveCommentsCommand != null)
			return mSaveCommentsCommand;

		mSaveCommentsCommand = new Command() {
			@Override
			public boolean Invoke(View sender, Object... parameters) {
				return doSaveComments();
			}
		};
		
		return mSaveCommentsCommand;
	}
	
	private boolean doSaveComments() {
		//Bewaar commentaar
		mApp.getRunData().userComments = mDataViewModel.getComments();
		
		mCommentsDialog.dismiss();
		return true;
	}
	
	public Command getTimePickerCommand() {
		if (mTimePickerCommand != null)
			return mTimePickerCommand;
		
		mTimePickerCommand = new Command() {
			@Override
			public boolean Invoke(View sender, Object... parameters) {
				return showTimePicker();
			}
		};
		
		return mTimePickerCommand;
	}
	
	public void startTijdOpslaan() {
		Log.i("OPSLAAN", "Tijd wordt opgeslagen...");
		new SaveTijdOnlineTask().execute();
	}

	/**
	 * Splits the running time in seconds into hours, minutes and seconds on a Calendar dated year
	 * 1, January 1. OK rebuilds the seconds from the picker: for example, 3725 becomes 1:02:05 and
	 * then 1×3600 + 2×60 + 5 = 3725 again.
	 */
	protected boolean showTimePicker() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

		final TimeWithSecondsPicker timepicker = new TimeWithSecondsPicker(mContext, null);
		final Calendar cal = Calendar.getInstance();
		int tijdInSecondes = (int) mApp.getRunData().getRunningTime();
		cal.set(1, 0, 1, tijdInSecondes / 3600, (tijdInSecondes / 60) % 60,
				tijdInSecondes % 60);
		timepicker.setCalender(cal);

		builder.setView(timepicker);
		builder.setTitle(getString(R.string.activity_save_edit_time));

		builder.setCancelable(true);
		builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int id) {
				Calendar cal = timepicker.getCalendar();
				int secondes = cal.get(Calendar.HOUR_OF_DAY) * 3600
						+ cal.get(Calendar.MINUTE) * 60
						+ cal.get(Calendar.SECOND);
				// The run data is updated first, so the formatted text placed in the edit field
				// reflects the new time.
				mApp.getRunData().setRunningTime(secondes);
				mDataViewModel.setEditTime(mApp.getRunData().getFormatter().getRunningTimeFormatted());
				dialog.dismiss();
			}
		});

		builder.setNeutralButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});

		builder.show();
		return true;
	}
	
	/**
	 * Uploads the backup manager's current data and returns whether the upload succeeded.
	 */
	protected boolean saveTijdOnline() {
		return mBackupManager.saveActivityOnline(mBackupManager.toData());
	}

	class SaveTijdOnlineTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			showProgress();
		}

		@Override
		protected Void doInBackground(Void... p) {
			// A false result (the server unreachable or refusing) or any Throwable cancels the
			// task, so onCancelled runs instead: the activity stays open and the retry dialog
			// appears.
			try {
				// Sla eerst de tijd op, en daarna pas doen we de rest.
				if (saveTijdOnline()) {
					// De tijd is opgeslgaan, doe nu de rest vanuit de UI thread.
					tijdOpslaanHandler.post(tijdOpslaanTask);
				} else {
					cancel(true);
				}
			} catch (Throwable e) {
				// This will let onCancelled trigger
				cancel(true);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			hideProgress();
			mTargetActivity.finish();
		}

		@Override
		protected void onCancelled() {
			hideProgress();
			tijdOpslaanHandler.post(tijdOpslaanRetryTask);
		}
	}
	
	/**
	 * If the window is already closed, BadTokenException is swallowed and mProgressDialog keeps
	 * its previous value.
	 */
	protected void showProgress() {
		try {
			mProgressDialog = ProgressDialog.show(mTargetActivity,
					getString(R.string.activity_save_saving_indicator),
					getString(R.string.activity_save_saving_your_time));
		} catch (WindowManager.BadTokenException bte) {
			//Window is al afgesloten, doe maar niks...
		}
	}

	/**
	 * Sets the field back to null after dismissing, so a second call does nothing; any exception
	 * from dismiss is ignored.
	 */
	protected void hideProgress() {
		if (mProgressDialog != null) {
			try {
				mProgressDialog.dismiss();
			} catch (Exception e) {
				// people could leave while dialog is open
			}
			mProgressDialog = null;
		}
	}
	
}
