/*
 * Runs a countdown for a timed exercise. The play button plays a start sound through AudioManager,
 * and its callback starts a self-reposting Runnable that ticks once a second: it plays any sound
 * mapped to the remaining second and updates the time text and the circular progress.
 * secondsCountdown is the shared state: pause keeps it, so play resumes from that second, while
 * stop, hiding the page or destroying the view resets it to the full duration. onCreateView sets
 * the views, audio manager and sound map, so the button handlers and ticks rely on it having run
 * first.
 */
package com.lannera.challenges.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannera.challenges.R;
import com.lannera.challenges.entities.ExerciseListItem;
import com.lannera.challenges.helperclasses.HoloCircularProgressBar;
import com.lannera.challenges.util.AudioManager;
import com.lannera.challenges.util.CachedImageUtils;
import com.lannera.challenges.util.NetworkUtils;
import com.squareup.picasso.Picasso;

import java.util.HashMap;

/**
 * Fragment that runs a countdown timer for a timed exercise, playing sounds
 * at the configured seconds while the countdown is running.
 */
public class ChallengeTimerFragment extends DoChallengeFragment {

	public static final String EXERCISE = "exercise";
	
	ExerciseListItem exercise;
	
	private int time = 0;
	private int secondsCountdown = 0; 
	
	//mapping of seconds in a challenge to the sound count in a challenge
	private HashMap<Integer, Integer> sounds = new HashMap<Integer, Integer>();

	final Handler handler = new Handler();	
	private AudioManager am;
	
    private ImageView play;
    private ImageView pause;
    
    private HoloCircularProgressBar progress;
    
    private TextView duration;

    //time interval (in ms) for the handler to step through the countdown
    private static int TIME_MS = 1000;
    
    private Handler countdownTimeHandler = new Handler();
	/**
	 * Each tick runs on the main thread. For example, time 60 and secondsCountdown 45 give
	 * progress 1 - 0.75 = 0.25. When the count reaches 0 the run ends through stop(); otherwise it
	 * decrements and posts itself again, so 0 is the last second shown.
	 */
	private Runnable countdownTimeRunner = new Runnable(){
		public void run() {
			checkSound(secondsCountdown);
			duration.setText("" + getTimeString(secondsCountdown));
			float progressFloat = (float)secondsCountdown / (float)time;
			progress.setProgress(1.0f - progressFloat); 
			if(secondsCountdown == 0){
				stop();
			}else{
				--secondsCountdown;
				countdownTimeHandler.postDelayed(countdownTimeRunner, TIME_MS);
			}
		}
	};
	
	public ChallengeTimerFragment(){}
		
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_challenge_timer, container, false);
		
		exercise = (ExerciseListItem) getArguments().getSerializable(EXERCISE);
		
		TextView title = (TextView) rootView.findViewById(R.id.challengeTimerTitle);
		ImageView image = (ImageView) rootView.findViewById(R.id.challengeTimerImage);
		ImageView background = (ImageView) rootView.findViewById(R.id.challengeTimerBackground);
		
		duration = (TextView) rootView.findViewById(R.id.challengeTimerDuration);
		progress = (HoloCircularProgressBar) rootView.findViewById(R.id.challengeTimerProgress);
		progress.setMarkerProgress(10f);
		play = (ImageView) rootView.findViewById(R.id.challengeTimerPlay);
        ImageView stop = (ImageView) rootView.findViewById(R.id.challengeTimerStop);
		pause = (ImageView) rootView.findViewById(R.id.challengeTimerPause);

		play.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabled so a second tap cannot queue another start sound and a second chain of
				// ticks while the first is pending; play() re-enables it while hiding it.
				play.setEnabled(false);
				doCountdown();
			}
		});
		
		stop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				stop();
				am.stop();
			}
		});

		pause.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pause();
			}
		});
		
		//use the correct image source based on connectivity
		String imageLoc = String.valueOf(exercise.getImageUrl());
		if(NetworkUtils.isOnline(getActivity())){
			Picasso.with(getActivity()).load(imageLoc).into(image);
			Picasso.with(getActivity()).load(imageLoc).into(background);
		} else {
			Picasso.with(getActivity()).load(CachedImageUtils.getAssetString(imageLoc)).into(image);
			Picasso.with(getActivity()).load(CachedImageUtils.getAssetString(imageLoc)).into(background);
		}
		
		title.setText(exercise.getTitle());
		// The duration is a string of whole seconds; when it is empty, time keeps its previous
		// value, which is 0 for a new fragment.
		if(!TextUtils.isEmpty(exercise.getDuration())){
			time = Integer.parseInt(exercise.getDuration());
		}

		duration.setText("" + getTimeString(time));
		
		secondsCountdown = time;
		
		// The cleared map is then replaced by the AudioManager's map; its keys are matched against
		// the remaining seconds, because checkSound receives secondsCountdown.
		if(sounds != null){
			sounds.clear();
		}
		
		am = new AudioManager(getActivity());
		sounds = am.getSounds(secondsCountdown);
		
		return rootView;
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the display awake so the countdown stays visible; the flag is set on the host
        // activity's window.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
	
	public void checkSound(int second){
		// Seconds without an entry play nothing.
		if(sounds.containsKey(second)){
			int sound = sounds.get(second);
			am.playSound(sound);
		}
	}
	
	private void doCountdown(){
		am.playStartSound(new AudioManager.AudioManagerCallbacks(){

			@Override
			public void onStartSoundFinishedPlaying() {
				play();
			}
			
		});
	}
	
	private void stop(){
		handler.removeCallbacksAndMessages(null);
		play.setEnabled(true);
		play.setVisibility(View.VISIBLE);
		pause.setVisibility(View.GONE);
		// Resetting to the full duration means the next play starts over, unlike pause.
		secondsCountdown = time;
		progress.setProgress(0f);
		duration.setText("" + getTimeString(secondsCountdown));
		countdownTimeHandler.removeCallbacks(countdownTimeRunner);
		countdownTimeHandler.removeCallbacksAndMessages(null);
	}
	
	private void pause(){
		// secondsCountdown is left unchanged, so the next play resumes from the second the
		// countdown stopped on.
		am.release();
		play.setEnabled(true);
		play.setVisibility(View.VISIBLE);
		pause.setVisibility(View.GONE);
		countdownTimeHandler.removeCallbacks(countdownTimeRunner);
		countdownTimeHandler.removeCallbacksAndMessages(null);
	}
	
	private void play(){
		play.setEnabled(true);
		play.setVisibility(View.GONE);
		pause.setVisibility(View.VISIBLE);
		countdownTimeRunner.run();
	}
	
	/**
	 * Formats seconds as MM:SS, with an HH: prefix only from one hour up. For example, 3725 gives
	 * hours 1, minutes (3725 % 3600) / 60 = 2 and seconds 5, so "01:02:05"; 90 gives "01:30".
	 */
	public static String getTimeString(int time) {
		int hours = time / 3600;
		String hoursString = "";
		if(hours > 0){
			hoursString =  String.format("%02d:", hours);	
		}
		return hoursString + String.format("%02d:%02d", getMinutesFromSeconds(time), getSeconds(time));
	}
	
	public static int getMinutesFromSeconds(int time) {
		return ((time % 3600) / 60);
	}
	
	public static int getSeconds(int time) {
		return (time % 60);
	}

    @Override
    int getExerciseId(){
        return exercise.getId();
    }
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Leaving the screen stops and resets sound and countdown, as hiding the page does.
		am.stop();
		stop();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// am is null until onCreateView runs, and this hint can arrive before that, so the check
		// keeps stop() away from views that are not yet bound.
		if(!isVisibleToUser && am != null){
			am.stop();
			stop();
		}
	}

}
