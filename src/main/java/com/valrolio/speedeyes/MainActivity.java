/*
 * Runs a memory-speed game. Each round shows one of ten animal pictures, and the player answers
 * Yes if it matches the previous picture and No if it differs, before a one-second countdown ends.
 * reset sets up a fresh start screen, and the begin button calls nextCauHoi, which picks the next
 * picture and restarts the DemThoiGianHienThi timer. mClick scores each answer and then calls
 * either nextCauHoi or gameOver. gameOver shows a dialog with the new and best scores, stores the
 * best score in SharedPreferences, submits it to the Games leaderboard, and its replay button
 * calls reset.
 */
package com.valrolio.speedeyes;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.games.Games;
import com.google.example.games.basegameutils.BaseGameActivity;

import java.io.IOException;
import java.util.Random;

public class MainActivity extends BaseGameActivity 
{
	
	final int RC_RESOLVE = 5000;
	/**
	 * Request code passed to startActivityForResult whenever the leaderboard screen is opened.
	 */
	final int RC_UNUSED = 5001;
	String ID_ADMOB = "YOUR_ADMOB_ID";
	public AdView mViewQuangCaoAdmob;
	
	DemThoiGianHienThi mDemThoiGianHienThi;
	/**
	 * True while the game-over dialog is up. It stops gameOver from building a second dialog and
	 * makes nextCauHoi return without starting a round; reset and the dialog's dismiss listener
	 * clear it.
	 */
	boolean mGameOver = false;
	RelativeLayout mPanelMain;
	LinearLayout mPanelButton;
	LinearLayout mPanelBegin;
	
	RelativeLayout mRelaytiveButton;
	
	
	Random mRandom;
	/**
	 * Both stay -1 until onWindowFocusChanged reads the laid-out size of panelMain; they size the
	 * button area and the game-over dialog.
	 */
	int mWidthMain = -1;
	int mHeightMain = -1;
	/**
	 * Index into mLstImage of the picture shown before the current one. nextCauHoi copies
	 * mViTriHienTai into it, so the first question is compared with the picture chosen by reset.
	 */
	int mSoLienTruoc = -1;
	int mViTriHienTai = -1;
	int mDiemHienTai = 0;
	/**
	 * Set when Yes or No is pressed and cleared at each new question, so the timer's onFinish only
	 * ends the game for a round left unanswered.
	 */
	boolean mTrangThaiClick = false;
	Button mBtnYes;
	Button mBtnNo;
	Button mBtnRate;
	Button mBtnBegin;
	TextView mTxtHienThiSo;
	TextView mTxtDiem;
	
	ImageView mBtnSound;
	MediaPlayer mMediaPlayer;
	
	/**
	 * Which of the two stacked image views (1 or 2) holds the visible picture; nextCauHoi loads
	 * the new picture into the other view and swaps them with animations.
	 */
	int mViTriImageHienTai;
	ImageView mImageView1;
	ImageView mImageView2;
	Animation animOut;
	Animation animIn;
	
	ProgressBar mProgressBar;
	
	//mang chua dong vat
	int[] mLstImage = { R.drawable.animal1, R.drawable.animal2,
						R.drawable.animal3, R.drawable.animal4,
                        R.drawable.animal5, R.drawable.animal6,
                        R.drawable.animal7, R.drawable.animal8,
                        R.drawable.animal9, R.drawable.animal10 };
	
	String PREFERENCES_NAME = "REMEBER_PICTURES_PREFERENCES";
	String KEY_RMS_BEST_SCORE = "KEY_RMS_BEST_SCORE";
	String KEY_RMS_SOUND = "KEY_RMS_SOUND";
	
	//mang chua mau
	int[] mLstColor = { R.color.AliceBlue, R.color.AntiqueWhite,
			R.color.PapayaWhip, R.color.Coral, R.color.Gold, R.color.HoneyDew };
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{	
		// Window features must be requested before setContentView, so these calls come first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.activity_main);
		
		animOut = AnimationUtils.loadAnimation(MainActivity.this, R.anim.di_chuyen_tu_tren_xuong_out);
		// Fill-after keeps each view at its end position once an animation finishes, so the
		// picture moved out stays off screen.
		animOut.setFillAfter(true);
		
		animIn = AnimationUtils.loadAnimation(MainActivity.this, R.anim.di_chuyen_tu_tren_xuong_in);
		animIn.setFillAfter(true);
		
		
		mPanelMain = findViewById(R.id.panelMain);
		mRelaytiveButton = findViewById(R.id.relativeButton);
		mPanelButton = findViewById(R.id.panelButton);
		mPanelBegin = findViewById(R.id.panelBegin);
		
		
		mBtnBegin = findViewById(R.id.btnBegin);
		
		
		mBtnSound = findViewById(R.id.btnSound);
		mBtnSound.setOnClickListener(mClick);
		
		mBtnRate = findViewById(R.id.btnRate);
		mBtnRate.setOnClickListener(mClick);
		mBtnBegin.setOnClickListener(mClick);
		
		
		mBtnYes = findViewById(R.id.btnYes);
		mBtnYes.setOnClickListener(mClick);
		
		mBtnNo = findViewById(R.id.btnNo);
		mBtnNo.setOnClickListener(mClick);
		
		mTxtHienThiSo = findViewById(R.id.txtHienThiSo);
		mTxtDiem = findViewById(R.id.txtDiem);
		
		mImageView1 = findViewById(R.id.image1);
		
		mImageView2 = findViewById(R.id.image2);
		
		mProgressBar = findViewById(R.id.progressDem);
		// Progress runs from 0 to 100. The timer lasts 1000 ms and ticks every 10 ms, and onTick
		// divides the remaining milliseconds by 10, so 1000 ms shows 100 and 500 ms shows 50.
		mProgressBar.setMax( 100 );
		//1 ====> 10 milisecond
		mDemThoiGianHienThi = new DemThoiGianHienThi( 1000 , 10 );
		
		SharedPreferences sharedPreferences = getSharedPreferences( PREFERENCES_NAME , MODE_PRIVATE );
		// Sound counts as on when the key has never been saved.
		boolean bSound = sharedPreferences.getBoolean( KEY_RMS_SOUND , true );
		if( bSound )
			mBtnSound.setImageResource( R.drawable.icon_volume_on );
		else
			mBtnSound.setImageResource( R.drawable.icon_volume_off );
		
		//reset moi thu
		reset();		
	}	
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) 
	{
		//lay size panelMain
		if(mWidthMain == -1 && mHeightMain == -1)
		{
			// Views have no size until layout has run, so the size is read here; the -1 check
			// limits this to the first focus change.
			mWidthMain = mPanelMain.getWidth();
			mHeightMain = mPanelMain.getHeight();
			
			LinearLayout.LayoutParams sLayoutParams = (LinearLayout.LayoutParams) mRelaytiveButton.getLayoutParams();
			// The button area is made half as tall as the main panel is wide; for example, a 720
			// px wide panel gives a 360 px tall area.
			sLayoutParams.height = mWidthMain/2;
			mRelaytiveButton.setLayoutParams( sLayoutParams );
		}	
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * Shows the begin panel, reseeds the random generator, picks a background colour and a first
	 * picture, and zeroes the score. It does not start the timer; that happens when begin is
	 * pressed.
	 */
	public void reset()
	{
		//reset lai cac phim
		mPanelButton.setVisibility( View.GONE );
		mPanelBegin.setVisibility( View.VISIBLE );
		
		//GAME OVER mac dinh = false
		mGameOver = false;
				
		//khoi tao random
		mRandom = new Random( System.currentTimeMillis() );
		
		//bat dau game
		mProgressBar.setProgress( 100 );
		
		//set mau nen
		mPanelMain.setBackgroundColor( getResources().getColor
				( mLstColor[ mRandom.nextInt( mLstColor.length ) ] ) );
				
		// View 1 holds the first picture, so the first nextCauHoi loads the next picture into view
		// 2.
		mViTriImageHienTai = 1;
		
		//khoi tao = -1
		mSoLienTruoc = -1;
		
		//chon ra random vi tri dau tien
		mViTriHienTai = mRandom.nextInt( mLstImage.length );
		
		//khoi tao lai diem
		mDiemHienTai = 0;
		
		//hien thi ra mTxtDiem
		mTxtDiem.setText( String.valueOf( mDiemHienTai ) );
		
		// Clearing the animations drops the fill-after positions left by the last round, so view 1
		// shows in place again.
		mImageView1.clearAnimation();
		mImageView2.clearAnimation();
		mImageView1.setImageResource( mLstImage[ mViTriHienTai] );
		mImageView2.setImageResource( 0 );
	}
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		// Cancelling the timer keeps a pending onFinish from calling gameOver after the activity
		// is destroyed.
		mDemThoiGianHienThi.cancel();
		if( mMediaPlayer != null )
		{
			// stop throws IllegalStateException when the player is not in a state that can be
			// stopped; the exception is ignored so that release still runs.
			try { 
				mMediaPlayer.stop();
			} catch ( IllegalStateException e) { }
			mMediaPlayer.release();
		}
	}
	
	/**Play sound
	 * */
	public void playMedia( int nId )
	{
		// The sound flag is read on every call, so a toggle takes effect on the next sound. Any
		// previous player is released before a new one is made, so only one player is kept in
		// mMediaPlayer.
		SharedPreferences sharedPreferences = getSharedPreferences( PREFERENCES_NAME , MODE_PRIVATE );
		boolean bSound = sharedPreferences.getBoolean( KEY_RMS_SOUND , true );
		
		if( bSound )
		{
			if( mMediaPlayer != null )
			{
				try { mMediaPlayer.stop(); } 
				catch( IllegalStateException e ) { }
				mMediaPlayer.release();
			}
				
					
			mMediaPlayer = MediaPlayer.create( MainActivity.this, nId );
			try 
			{
				mMediaPlayer.prepare();
			} 
			catch ( IllegalStateException e ) 
			{ e.printStackTrace(); } 
			catch ( IOException e ) 
			{e.printStackTrace(); }
			
			mMediaPlayer.start();
		}
	}

	/**
	 * su kien btn
	 * */
	View.OnClickListener mClick = new View.OnClickListener() 
	{
		// Checks which view was clicked. Any view other than begin, rate or sound is taken as the
		// Yes or No answer.
		@Override
		public void onClick(View v) 
		{
			//bat dau lai va truyen reset
			if( v.equals( mBtnBegin ) )
			{
				//an 2 phim an thi hien thi
				mPanelButton.setVisibility( View.VISIBLE );
				mPanelBegin.setVisibility( View.GONE );
				
				//sang cau hoi tiep theo
				nextCauHoi();
			}
			//sang man hinh rating
			else if( v.equals(mBtnRate) )
			{
				// Opens the app's store page through a market: URI; if no app can handle it,
				// ActivityNotFoundException is ignored and nothing happens.
				Intent intent = new Intent( Intent.ACTION_VIEW );
				intent.setData(Uri.parse( 
						"market://details?id=com.valrolio.speedeyes" ) );
				try { startActivity(intent); } 
				catch( ActivityNotFoundException e ) { }
			}
			else if( v.equals(mBtnSound) )
			{
				SharedPreferences sharedPreferences = getSharedPreferences( PREFERENCES_NAME , MODE_PRIVATE );
				boolean bSound = sharedPreferences.getBoolean( KEY_RMS_SOUND , true );
				
				// Turning sound off also stops and releases the current player, so a sound that is
				// playing ends at once; commit writes the new flag synchronously.
				if( bSound )
				{
					bSound = false;
					if( mMediaPlayer != null )
					{
						try { mMediaPlayer.stop(); } 
						catch( IllegalStateException e ) { }
						mMediaPlayer.release();
					}
					mBtnSound.setImageResource( R.drawable.icon_volume_off );
				}
				else
				{
					bSound = true;
					mBtnSound.setImageResource( R.drawable.icon_volume_on );
				}
					
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putBoolean( KEY_RMS_SOUND , bSound );
				editor.commit();
			}
			else
			{
				//da cham man hinh
				mTrangThaiClick = true;
				//xem co dung ko?
				mDemThoiGianHienThi.cancel();
				
				// Yes is right when the picture repeats the previous one, and No is right when it
				// differs. For example, with previous index 3 and current index 3, Yes adds a
				// point and moves on, while No calls gameOver.
				if( v.equals( mBtnYes ) )
				{
					if( mViTriHienTai == mSoLienTruoc )
					{					
						mDiemHienTai++;
						playMedia( R.raw.jump );
						nextCauHoi();
					}
					else
					{
						gameOver();
					}
				}
				else //btn NO
				{
					if( mViTriHienTai != mSoLienTruoc )
					{
						mDiemHienTai++;
						
						
						playMedia( R.raw.jump );
						nextCauHoi();
					}
					else
					{
						//game over
						gameOver();
					}
				}
				
				// The score label is refreshed after either branch, including after gameOver, when
				// the value is unchanged.
				mTxtDiem.setText( String.valueOf( mDiemHienTai ) );
			}			
		}
	};

	/**
	 * Set when the leaderboard button starts a sign-in, so onSignInSucceeded knows to open the
	 * leaderboard afterwards.
	 */
	boolean mLoadLeaderBoard = false;
	/**game over
	 * */
	public void gameOver()
	{
		mLoadLeaderBoard = false;
		// Progress is zeroed on every call, even when mGameOver blocks a second dialog.
		mProgressBar.setProgress( 0 );
		if( mGameOver == false )
		{
			mGameOver = true;
			playMedia( R.raw.game_over );
			final Dialog dialog = new Dialog( this );
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
					Color.TRANSPARENT));
			// On dismissal, the game-over sound is stopped and mGameOver is cleared, so a later
			// game can end and show the dialog again.
			dialog.setOnDismissListener( new DialogInterface.OnDismissListener() 
			{
				@Override
				public void onDismiss(DialogInterface dialog) 
				{
					if( mMediaPlayer != null )
					{
						try { mMediaPlayer.stop(); } 
						catch( IllegalStateException e ) { }
						mMediaPlayer.release();
					}
					mGameOver = false;
				}
			});
			
			// Back presses and outside touches do not close the dialog; in this file it is
			// dismissed only by the replay button.
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			
			
			dialog.setContentView( R.layout.dialog_game_over );
			
			mViewQuangCaoAdmob = dialog.findViewById( R.id.adView );
			mViewQuangCaoAdmob.loadAd(new AdRequest.Builder().build());
			
			Button mBtnReplay = dialog.findViewById( R.id.btnReset );
			Button mBtnBoard = dialog.findViewById( R.id.btnBoard );
			TextView mTxtNewScore = dialog.findViewById( R.id.txtNewScore );
			TextView mTxtBestScore = dialog.findViewById( R.id.txtBestScore );
						
			
			SharedPreferences sharedPreferences = getSharedPreferences( PREFERENCES_NAME , MODE_PRIVATE );
			//nhay vao luu diem
			int nBestScore = sharedPreferences.getInt( KEY_RMS_BEST_SCORE , 0 );
			// The stored best score changes only on a strict improvement, and the leaderboard
			// submission here happens only then, and only when signed in.
			if( nBestScore < mDiemHienTai )
			{
				//luu vao rms
				SharedPreferences.Editor edit = sharedPreferences.edit();
				edit.putInt( KEY_RMS_BEST_SCORE , mDiemHienTai );
				edit.commit();
				
				nBestScore = mDiemHienTai;
				if (isSignedIn()) 
				{
					Games.Leaderboards.submitScore(getApiClient(), 
							getString(R.string.leaderboard_id), mDiemHienTai);
				}
			}
			
			mTxtNewScore.setText( String.valueOf( mDiemHienTai ) );
			mTxtBestScore.setText( String.valueOf( nBestScore ) );
			
			//tao su bat dau lai
			mBtnReplay.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					dialog.dismiss();
					reset();
				}
			});
			
			//bat dau show ra bing gmes
			mBtnBoard.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					// When not signed in, the flag is set and sign-in is started;
					// onSignInSucceeded then opens the leaderboard.
					if ( isSignedIn() ) 
					{
                        startActivityForResult(Games.Leaderboards.getLeaderboardIntent(getApiClient(),
                                getString(R.string.leaderboard_id)), RC_UNUSED);
                    }
					else 
					{
						mLoadLeaderBoard = true;
                        beginUserInitiatedSignIn();
                    }
				}
			});
		
			// The dialog is 90% of the panel's width and the panel's full height; for example, a
			// 720 px wide panel gives a 648 px wide dialog.
			dialog.getWindow().setLayout((mWidthMain*9)/10, mHeightMain);
			dialog.show();
		}
	}
	
	/**
	 * Starts the next question unless the game is over: it moves the current picture into
	 * mSoLienTruoc, picks a new one, swaps the two image views and restarts the countdown.
	 */
	public void nextCauHoi()
	{
		if(mGameOver)
			return;
		
		//dat mat dinh cho Vi tri so lien truoc la = vi tri hien tai
		mSoLienTruoc = mViTriHienTai;
		
		//khoi tao trang thai cham man hinh
		mTrangThaiClick = false;
		//random ra cau nay co nhay troi on ko
		int nLapLai = mRandom.nextInt( 2 );
		// nextInt(2) repeats the previous picture half the time. Otherwise the loop redraws until
		// the index differs, so Yes is right exactly when nLapLai was 1.
		if( nLapLai == 1 )
		{
			mViTriHienTai = mSoLienTruoc;
		}
		//khong nhat troi yet thi khac di
		else
		{
			mViTriHienTai = mRandom.nextInt( mLstImage.length );
			
			//kiem tra co trung ko
			while( mSoLienTruoc == mViTriHienTai )
			{
				mViTriHienTai = mRandom.nextInt( mLstImage.length );
			}
		}
		
		//dung random show ra
		//man1 len tren
		if( mViTriImageHienTai == 1 )
		{
			//man2 set cai de ve
			mViTriImageHienTai = 2;
			// The new picture goes into the hidden view, which slides in while the visible view
			// slides out; mViTriImageHienTai then names the new visible view.
			mImageView2.setImageResource( mLstImage[ mViTriHienTai ] );
			
			mImageView2.startAnimation(animIn);
			mImageView1.startAnimation(animOut);
		}
		else
		{
			mViTriImageHienTai = 1;
			mImageView1.setImageResource( mLstImage[ mViTriHienTai ] );
			
			mImageView2.startAnimation(animOut);
			mImageView1.startAnimation(animIn);
		}
		
		//cho phim dem
		mProgressBar.setProgress( 100 );
		// The countdown starts again from the full 1000 ms.
		mDemThoiGianHienThi.start();
	}

	@Override
	public boolean onCreateOptionsMenu( Menu menu ) 
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	/***timer
	 */
	class DemThoiGianHienThi extends CountDownTimer
	{
		/**
		 * concho is the total duration in milliseconds and khoangtg is the tick interval; this
		 * file builds it with 1000 and 10.
		 */
		public DemThoiGianHienThi(long concho, long khoangtg) 
		{
			super(concho, khoangtg);
		}
		/**
		 * Ends the game when the second runs out with no answer given.
		 */
		@Override
		public void onFinish() 
		{
			//neu tren kieu gi ma minh ko cham 
			if(mTrangThaiClick == false)
				gameOver();
		}
		@Override
		public void onTick(long millisUntilFinished) 
		{
			// For example, 730 ms left sets the progress to 73.
			mProgressBar.setProgress( (int)millisUntilFinished/10 );
		}
	}

	@Override
	public void onSignInFailed() 
	{
		// A failed sign-in drops any pending request to show the leaderboard.
		mLoadLeaderBoard = false;
	}

	@Override
	public void onSignInSucceeded() 
	{
		// Every successful sign-in submits the current score. The leaderboard is then opened only
		// when the button asked for it, and the flag is cleared afterwards.
		Games.Leaderboards.submitScore( getApiClient(), 
				getString( R.string.leaderboard_id ), mDiemHienTai );
		if( mLoadLeaderBoard )
		{
			startActivityForResult(Games.Leaderboards.getLeaderboardIntent(
					getApiClient(), getString(R.string.leaderboard_id)), RC_UNUSED);
		}
		mLoadLeaderBoard = false;
	}
}
