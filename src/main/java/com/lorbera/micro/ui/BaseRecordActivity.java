/*
 * Runs a screen that controls a server-side recording session, previews its live stream, and
 * manages the recorded files. Start, pause and stop taps send status 0, 1 or 2 through
 * ApiRecord.transcribeMicrolecture. recordStatus changes only when the call succeeds, and
 * updatStatus then redraws the controls and starts or stops a one-second local timer that advances
 * timeRecord toward totalTime. The live stream plays in AliVcMediaPlayer, which a subclass creates
 * in initPlayerView, and each preview stops itself after a 30-second countdown. A RecyclerView
 * lists original materials or clips grouped by day, with add-to-lesson, rename and delete actions,
 * and onResume re-syncs state with the server on every return after the first.
 */
package com.lorbera.micro.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alivc.player.AliVcMediaPlayer;
import com.alivc.player.MediaPlayer;
import com.jarvislau.destureviewbinder.GestureHelper;
import com.lorbera.framework.ApiBase;
import com.lorbera.framework.FrameworkLibManager;
import com.lorbera.framework.eventbus.EventCenter;
import com.lorbera.framework.ui.BaseActivity;
import com.lorbera.framework.utils.DensityUtil;
import com.lorbera.framework.utils.KeyboardUtil;
import com.lorbera.framework.utils.TLog;
import com.lorbera.micro.api.ApiRecord;
import com.lorbera.micro.api.ApiVideoClip;
import com.lorbera.micro.model.ClipText;
import com.lorbera.micro.model.RecordModel;
import com.lorbera.micro.model.RecordStatusModel;
import com.lorbera.micro.record.R;
import com.lorbera.micro.ui.adapter.RecordFileAdapter;

import de.greenrobot.event.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 录制参数说明：
 * key: 当前录制的唯一标识
 * classID：班级ID
 * subjectID：学科ID
 * serialNumber：序号
 * time：录制中的时间
 * status：录制状态 0为录制中，1为暂停状态，2为已停止状态，3为初始状态
 */

public abstract class BaseRecordActivity extends BaseActivity {

	//region 常量参数设定
	String TAG = "BaseRecordActivity_";
	//切换横竖屏后延时恢复传感器方向的消息标识
	public static final int SCREEN_ORIENTATION_FOLLOW_SENSOR = 100;
	/**
	 * Length of one preview in seconds. startPreview resets timePreview to this value, and
	 * timerPreviewRun counts it down once per second.
	 */
	private final int TIME_PREVIEW_MAX = 30;

	//region 播放器参数
	protected AliVcMediaPlayer mPlayer;
	/**
	 * Video surface whose gestures GestureHelper binds inside mSurfaceContainer; the container,
	 * not this view, is resized when the orientation changes.
	 */
	protected View targetView;
	private FrameLayout mSurfaceContainer;
	private GestureHelper mGestureHelper;
	// 分辨率宽/高/竖屏播放器高度

	int displayHeight, displayWidth, playerHeightPortrait;
	// 播放状态
	private boolean isPlayerPrepared;
	/**
	 * Becomes true only after a stop succeeds in toStop, and is cleared by the play/pause button,
	 * so updatStatus shows the "stopped" label only right after a stop made on this screen.
	 */
	boolean isRecordStatusStop;
	/**
	 * Fires when prepareAndPlay has finished buffering: it hides the spinner, marks the player
	 * ready so later preview taps only resume it, and starts the 30-second countdown.
	 */
	protected MediaPlayer.MediaPlayerPreparedListener preparedListener = new MediaPlayer.MediaPlayerPreparedListener() {
		@Override
		public void onPrepared() {
			TLog.i(TAG_LOG, "onPrepared ... ");
			ll_progress.setVisibility(View.GONE);
			isPlayerPrepared = true;
			startPreview();
		}
	};
	/**
	 * A live stream reaching its end is treated as a network or camera failure; clearing
	 * isPlayerPrepared makes the next preview tap prepare the stream again.
	 */
	protected MediaPlayer.MediaPlayerCompletedListener completedListener = new MediaPlayer.MediaPlayerCompletedListener() {
		@Override
		public void onCompleted() {
			TLog.i(TAG_LOG, "onCompleted ... ");
			mDialog.showMsgDialog(null, "您当前的网络不稳定或摄像头异常");
			ll_progress.setVisibility(View.GONE);
			isPlayerPrepared = false;
			stopPreview();
		}
	};
	/**
	 * Shows the player's own message, cancels the countdown and stops the player; stop() also
	 * clears isPlayerPrepared.
	 */
	protected MediaPlayer.MediaPlayerErrorListener errorListener = new MediaPlayer.MediaPlayerErrorListener() {
		@Override
		public void onError(int code, String message) {
			TLog.i(TAG_LOG, "onError -- code : " + code + ",message:" + message);
			Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
			ll_progress.setVisibility(View.GONE);
			isPlayerPrepared = false;
			stopPreview();
			stop();
		}
	};
	/**
	 * Kept so getBundleExtras can restore the key saved by onSaveInstanceState.
	 */
	private Bundle savedInstanceState;
	//endregion

	//region 参数和逻辑控制
	// 状态参数
	protected int recordStatus = 3; // 录制状态 0为录制中，1为暂停状态，2为已停止状态，3为初始状态
	/**
	 * Starts true, meaning muted; each tap on iv_voice flips it and sets the volume to 0 or 100.
	 */
	private boolean voiceSilence = true; // 静音状态
	/**
	 * Seconds left in the current preview, shown as "预览N秒".
	 */
	private int timePreview = TIME_PREVIEW_MAX;
	/**
	 * Lets onResume skip the server check on the first resume, since the state then comes straight
	 * from the launch extras.
	 */
	private boolean firstEnter = true;
	//endregion

	//region 传入参数
	String key; // 当前录制的唯一标识
	String playUrl; // 播放链接
	String classId; //班级ID
	String className; //班级名称展示
	String subjectId; //学科ID
	String serialNumber; //序号
	/**
	 * Maximum length in seconds. It is both the seekbar maximum and the limit in timerRun, and
	 * checkStatus replaces it with the server's end time.
	 */
	int totalTime;//录制总时长
	//endregion

	//region 记录逻辑参数
	private int timeRecord; // 当前录制时间
	//endregion

	//region 控件布局
	private LinearLayout ll_progress;
	private ImageView iv_voice;
	private TextView tv_status;
	private TextView tv_class_name;
	private TextView tv_time;
	private TextView tv_preview_hint;
	private TextView tv_total_time;
	private LinearLayout ll_preview;
	private SeekBar mSeekbar;
	private TextView tv_play_or_pause;
	private TextView tv_stop;
	private RecyclerView mRecyclerView;
	private RecordFileAdapter mAdapter;
	/**
	 * Index 0 always holds the header row (view type 1), whose loadStatus reports the loading
	 * state. After it come date rows (view type 2), each followed by that day's records; code
	 * indexes by adapter position, so this layout must hold.
	 */
	private List<RecordModel> recordList;

	/**
	 * Naming panel, shared by renaming an existing file and naming a newly stopped recording.
	 */
	RelativeLayout rl_set_file_name;
	TextView tv_rename_title;
	TextView tv_rename_desc;
	EditText et_file_name;
	View btn_line;
	Button btn_file_ok;
	Button btn_file_cancel;
	/**
	 * Prompt texts for showFinPop, fetched after each non-empty list load; stays null until a
	 * fetch succeeds, and the dialog then gets null text.
	 */
	private ClipText clipText;
	/**
	 * Set from the chosen record's suspend time in addToLesson and read only there.
	 */
	private int number;
	/**
	 * The chosen record's duration in whole minutes, set and read only in addToLesson.
	 */
	private int min;
	//endregion

	//region 其他参数
	private SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Drives both the recording timer and the preview countdown. It is created with the activity,
	 * so its callbacks run on the UI thread.
	 */
	private Handler handler = new Handler();
	/**
	 * Restores sensor-driven orientation after changeScreenOrientation, and runs the rename
	 * success callback on the UI thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == SCREEN_ORIENTATION_FOLLOW_SENSOR) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			}
			super.handleMessage(msg);
		}
	};
	String editVideoId = null;
	PopupWindow videoManagerPop;

	/**
	 * API level 24 or higher selects RecordGeaterNActivity; any lower level selects
	 * RecordLessNActivity.
	 */
	private static Class getaClass() {
		int sdk = Build.VERSION.SDK_INT;
		if (sdk >= 24) {
			return RecordGeaterNActivity.class;
		}
		return RecordLessNActivity.class;
	}

	/**
	 * Packs the launch arguments under the keys getBundleExtras reads back; time is the seconds
	 * already recorded and totalTime the limit in seconds.
	 */
	public static void startActivity(Context mContext, int status, String key, String playUrl, String classId, String className,
	                                 String subjectId, String serialNumber, int time, int totalTime) {
		Intent intent = new Intent(mContext, getaClass());
		//region 封装intent参数
		intent.putExtra("status", status);
		intent.putExtra("key", key);
		intent.putExtra("playUrl", playUrl);
		intent.putExtra("classId", classId);
		intent.putExtra("className", className);
		intent.putExtra("subjectId", subjectId);
		intent.putExtra("serialNumber", serialNumber);
		intent.putExtra("time", time);
		intent.putExtra("totalTime", totalTime);
		//endregion
		mContext.startActivity(intent);
	}
	//endregion

	//endregion

	//region BaseActivity
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Stored before super.onCreate so that getBundleExtras can read it if the base class calls
		// it during creation.
		this.savedInstanceState = savedInstanceState;
		super.onCreate(savedInstanceState);
	}

	/**
	 * A failure is ignored, so clipText keeps its earlier value, which is null if no fetch has
	 * ever succeeded.
	 */
	private void getClipText() {
		ApiVideoClip.getVideoClipCopywriting(mContext, new ApiBase.ResponseMoldel<ClipText>() {
			@Override
			public void onSuccess(ClipText response) {
				clipText = response;
			}

			@Override
			public void onFailure(int code, String msg) {

			}
		});
	}


	/**
	 * The saved key wins over the intent's key because checkStatus may replace key while the
	 * screen is open; without this, a recreated activity would compare against the stale launch
	 * key.
	 */
	@Override
	protected void getBundleExtras(Bundle extras) {

		recordStatus = extras.getInt("status");
		key = extras.getString("key");
		playUrl = extras.getString("playUrl");
		classId = extras.getString("classId");
		className = extras.getString("className");
		subjectId = extras.getString("subjectId");
		serialNumber = extras.getString("serialNumber");
		timeRecord = extras.getInt("time");
		totalTime = extras.getInt("totalTime");
		if (savedInstanceState != null && savedInstanceState.containsKey("key")) {
			key = savedInstanceState.getString("key");
		}

	}

	/**
	 * Persists key, the only value that checkStatus may change that the intent extras cannot
	 * restore.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("key", key);
	}

	@Override
	protected int getContentViewLayoutID() {
		return 0;
	}

	/**
	 * Views are looked up before initPlayerView, initEvent, updatStatus and loadFileList, because
	 * all four use these fields.
	 */
	@Override
	protected void initViewsAndEvents() {
		initTitleBar("录制控制", true);

		displayHeight = DensityUtil.getDisplayHeight(mContext);
		displayWidth = DensityUtil.getDisplayWidth(mContext);
		// 0.5625 is 9/16, which gives a 16:9 player: a width of 1080 gives 607.5, truncated to
		// 607.
		playerHeightPortrait = (int) (displayWidth * 0.5625);

		//region 初始化控件
		ll_progress = $(R.id.ll_progress);
		targetView = findViewById(R.id.surfaceView);
		mSurfaceContainer = (FrameLayout) findViewById(R.id.surfaceViewContainer);
		setSurfaceContainerLayoutParam(displayWidth, playerHeightPortrait);
		iv_voice = $(R.id.iv_voice);
		tv_status = $(R.id.tv_status);
		tv_class_name = $(R.id.tv_class_name);
		tv_class_name.setText(className);
		tv_play_or_pause = $(R.id.tv_play_or_pause);
		tv_stop = $(R.id.tv_stop);
		ll_preview = $(R.id.ll_preview);
		tv_preview_hint = $(R.id.tv_preview_hint);
		tv_time = $(R.id.tv_time);
		tv_total_time = $(R.id.tv_total_time);
		// Integer division shows whole minutes: 1800 seconds shows 30, and 90 seconds shows 1.
		tv_total_time.setText("（最大录制时长" + (totalTime / 60) + "分钟）");
		mSeekbar = $(R.id.seekbar);
		// Progress is set from timeRecord in seconds, so the maximum is in seconds too.
		mSeekbar.setMax(totalTime);
		mRecyclerView = $(R.id.recyclerview);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
		recordList = new ArrayList<>();
		recordList.add(getRecordModelHeader());
		mAdapter = new RecordFileAdapter(this, recordList);
		mRecyclerView.setAdapter(mAdapter);
		rl_set_file_name = $(R.id.rl_set_file_name);
		tv_rename_title = $(R.id.tv_rename_title);
		tv_rename_desc = $(R.id.tv_rename_desc);
		et_file_name = $(R.id.et_file_name);
		btn_line = $(R.id.btn_line);
		btn_file_ok = $(R.id.btn_file_ok);
		btn_file_cancel = $(R.id.btn_file_cancel);
		//endregion

		initPlayerView();  //初始化播放器
		initEvent(); //初始化事件
		updatStatus(); //初始化状态显示
		loadFileList(); //加载文件列表
	}

	/**
	 * Every resume after the first re-reads the recording status, because it may have changed on
	 * the server while this screen was hidden.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		TLog.i(TAG, "onResume()");
		if (firstEnter)
			firstEnter = false;
		else
			checkStatus(); //从其他界面回到android界面，检查录制状态; 第一次进入不检查
	}

	/**
	 * Pauses the video and cancels the countdown; the preview button then shows again, so the user
	 * has to start the preview by hand after returning.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		savePlayerState();
		stopPreview();
	}

	//endregion

	//region 初始化
	private void setSurfaceContainerLayoutParam(int width, int height) {
		// Changes only the container's size; GestureHelper works inside that container.
		ViewGroup.LayoutParams layoutParams = mSurfaceContainer.getLayoutParams();
		layoutParams.width = width;
		layoutParams.height = height;
		mSurfaceContainer.setLayoutParams(layoutParams);
	}

	private void initEvent() {
		/**
		 * 返回按钮
		 */
		mTitleBarView.setOnBackListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toBackPage(null);
			}
		});

		/**
		 * 列表项操作菜单
		 */
		mAdapter.setmOnItemClickListener(new RecordFileAdapter.OnItemClickListener() {
			// Builds a fresh popup on every tap. A record with status 3 shows only delete, in
			// blue; status 2 shows rename in dark grey.
			@Override
			public void onClickOption(View v, final int position) {
				View popContent = View.inflate(mContext, R.layout.popup_record_option, null);
				TextView okTxt = (TextView) popContent.findViewById(R.id.tv_option_add);
				TextView renameTxt = (TextView) popContent.findViewById(R.id.tv_option_rename);
				TextView delTxt = (TextView) popContent.findViewById(R.id.tv_option_del);
				final RecordModel recordModel = recordList.get(position);
				// 判断对应的状态
				if (recordModel.getStatus() == 3) {
					okTxt.setVisibility(View.GONE);
					renameTxt.setVisibility(View.GONE);
					delTxt.setTextColor(Color.parseColor("#0A84FE"));
				} else if (recordModel.getStatus() == 2) {
					renameTxt.setTextColor(Color.parseColor("#333333"));
				}
				okTxt.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						videoManagerPop.dismiss();
						addToLesson(position);
					}
				});
				renameTxt.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						videoManagerPop.dismiss();
						editVideoId = recordModel.getId();
						rl_set_file_name.setVisibility(View.VISIBLE);
						tv_rename_title.setText("请对文件重新命名");
						tv_rename_desc.setText("重命名后，所有涉及该视频文件的展示都会进行更新，请尽可能命名清晰。");
						et_file_name.setText(recordModel.getName());
						btn_file_cancel.setVisibility(View.VISIBLE);
						btn_line.setVisibility(View.VISIBLE);
					}
				});
				delTxt.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						videoManagerPop.dismiss();
						// Tells deleteMaterial which list the id belongs to: 1 for original
						// materials, 2 for clips.
						int ifSource = mAdapter.isOriginal() ? 1 : 2;
						toDelete(ifSource, recordModel.getId());
					}
				});
				// Focusable, with a transparent background and outside touches enabled, so a tap
				// outside the popup closes it.
				videoManagerPop = new PopupWindow(
						popContent,
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT, true);
				ColorDrawable dw = new ColorDrawable(0x00000000);
				videoManagerPop.setBackgroundDrawable(dw);
				videoManagerPop.setOutsideTouchable(true);
				float heightReal = DensityUtil.getDisplayHeight(mContext);
				popContent.measure(0, 0);
				float height = popContent.getMeasuredHeight();
				int[] location = new int[2];
				v.getLocationOnScreen(location);
				// 预留10 像素
				float y = location[1] + height > heightReal ? heightReal - location[1] - height - 10 : -10;
				videoManagerPop.showAsDropDown(v, 0, (int) y);
			}
		});
		iv_voice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 播放器还没有创建（画面未就绪）时无可调
				if (mPlayer == null)
					return;
				voiceSilence = !voiceSilence;
				mPlayer.setVolume(voiceSilence ? 0 : 100);
				int drawableID = voiceSilence ? R.drawable.lesson_record_voice_off : R.drawable.lesson_record_voice_on;
				iv_voice.setImageResource(drawableID);
			}
		});
		mGestureHelper = new GestureHelper(this, mSurfaceContainer, targetView);
		mGestureHelper.initGestureViewBinder();
		// A prepared player is only resumed, and the countdown restarts at 30. Otherwise
		// prepareAndPlay runs, and preparedListener starts the countdown once buffering ends.
		$(R.id.tv_preview).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isPlayerPrepared) {
					startPlay();
					startPreview();
				} else {
					prepareAndPlay();
				}
			}
		});
		// Any status other than 0 (paused, stopped or initial) sends a start command; the flag is
		// cleared so a later status 2 does not show the stopped label.
		tv_play_or_pause.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isRecordStatusStop = false;
				if (recordStatus == 0)
					toPause();
				else
					toRecord();
			}
		});
		tv_stop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toStop();
			}
		});
		// Consumes every touch so the bar cannot be dragged; its position only follows timeRecord.
		mSeekbar.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				return true;
			}
		});
		btn_file_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toRename();
			}
		});
		btn_file_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rl_set_file_name.setVisibility(View.GONE);
				et_file_name.setText("");
				KeyboardUtil.hideSoftKeyboard(BaseRecordActivity.this);
			}
		});
	}

	/**
	 * Clips go straight to lesson selection. For originals, min is the duration divided by 60.
	 * Over 30 minutes (for example 1860 s gives 31) shows the first prompt. From 20 to 30 minutes
	 * with a suspend time of 0 or less (for example 1500 s gives 25) shows the second prompt.
	 * Everything else goes straight through.
	 */
	private void addToLesson(int position) {
		boolean original = mAdapter.isOriginal();
		if (!original) {
			toLessonSelestActivity(position);
		} else {
			int time = recordList.get(position).getDuration();
			number = recordList.get(position).getSuspendTime();
			min = time / 60;
			if (min <= 30) {
				if (min >= 20) {
					if (number <= 0) {
						showFinPop(mContext, position, clipText == null ? null : clipText.getContentTwo());
					} else {
						toLessonSelestActivity(position);
					}
				} else {
					toLessonSelestActivity(position);
				}
			} else {
				showFinPop(mContext, position, clipText == null ? null : clipText.getContentOne());
			}
		}
	}

	/**
	 * Shows a dialog that a touch outside does not close: "finish" continues to lesson selection,
	 * and "continue" opens VideoClipActivity. getWindow is used only after show(); type is the
	 * message text and may be null.
	 */
	public void showFinPop(Context context, final int position, String type) {
		View view = View.inflate(context, R.layout.pop_cut_layout, null);
		final android.app.AlertDialog builder = new android.app.AlertDialog.Builder(context)
				.setView(view)
				.create();
		builder.show();
		builder.setCanceledOnTouchOutside(false);
		Window window = builder.getWindow();
		window.setBackgroundDrawable(null);
		TextView tv_message = (TextView) view.findViewById(R.id.tv_message);
		TextView tv_finish = (TextView) view.findViewById(R.id.tv_finish);
		TextView tv_continue = (TextView) view.findViewById(R.id.tv_continue);
		tv_message.setText(type);
		tv_finish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toLessonSelestActivity(position);
				builder.cancel();
			}
		});
		tv_continue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toVideoClipActivity(position);
				builder.cancel();
			}
		});
	}

	private void toLessonSelestActivity(int position) {
		// The target activity class comes from the listener registered with FrameworkLibManager,
		// not from this module.
		Intent intent = new Intent(mContext, FrameworkLibManager.getLibListener().getLessonSelectActivity());
		intent.putExtra("file_name", recordList.get(position).getName());
		intent.putExtra("file_url", recordList.get(position).getFileUrl());
		intent.putExtra("file_time", recordList.get(position).getDuration());
		startActivity(intent);
	}

	private void toVideoClipActivity(int position) {
		// Opens the clip editor with the record's name, URL and class id.
		Intent intent = new Intent(mContext, VideoClipActivity.class);
		intent.putExtra("file_name", recordList.get(position).getName());
		intent.putExtra("file_url", recordList.get(position).getFileUrl());
		intent.putExtra("class_id", recordList.get(position).getClazzId());
		startActivity(intent);
	}

	/**
	 * 描述：获取header，固定的recordModel
	 */
	private RecordModel getRecordModelHeader() {
		// View type 1 marks the header row, and load status 3 is the same "loading" value that
		// loadFileList sets before each request.
		RecordModel recordModel = new RecordModel();
		recordModel.setViewType(1);
		recordModel.setLoadStatus(3);
		return recordModel;
	}

	/**
	 * Syncs with the server. A status of 0 or 1 keeps the launch key only if the server reports
	 * the same key; otherwise the user is told and nothing is redrawn. Any other status resets
	 * time to 0 and adopts the server's key for the next commands.
	 */
	protected void checkStatus() {
		TLog.i(TAG, "checkStatus()");
		mDialog.showLoadingDialog();
		ApiRecord.checkMaterialStatus(mContext, new ApiBase.ResponseMoldel<RecordStatusModel>() {

			@Override
			public void onFailure(int code, String msg) {
				mDialog.closeDialog();
				mDialog.showMsgDialog("更新状态失败", "从服务器获取状态信息失败，请稍后点击重试", new Runnable() {
					@Override
					public void run() {
						// Posts event code -2 on the default EventBus; this class does not handle
						// it.
						EventBus.getDefault().post(new EventCenter<Object>(-2));
					}
				});
			}

			@Override
			public void onSuccess(RecordStatusModel response) {
				mDialog.closeDialog();
				recordStatus = response.getStatus();
				totalTime = response.getEndTime();
				tv_total_time.setText("（最大录制时长" + (totalTime / 60) + "分钟）");
				mSeekbar.setMax(totalTime);
				if (response.getStatus() == 0 || response.getStatus() == 1) {
					if (!response.getKey().equals(key)) { // 录制状态的key与启动参数的key对比
						mDialog.showMsgDialog("提示", "当前录制的视频已经发生变化，请重新进入", new Runnable() {
							@Override
							public void run() {
								EventBus.getDefault().post(new EventCenter<Object>(-2));
							}
						});
						return;
					} else
						timeRecord = response.getTime();
				} else {
					timeRecord = 0;
					key = response.getKey();
				}
				updatStatus();
			}
		});
	}

	/**
	 * Always cancels the timer first and restarts it only for status 0, so repeated calls never
	 * stack timers. Status 3 updates only the time and leaves the labels as they are.
	 */
	protected void updatStatus() {
		stopTimer();
		updateTimeStr();
		if (recordStatus == 2) {
			//录制已停止
			tv_play_or_pause.setText(R.string.lesson_record_start);
			tv_play_or_pause.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_record_play, 0, 0);
			tv_status.setVisibility(View.INVISIBLE);
			if (isRecordStatusStop) {
				tv_status.setVisibility(View.VISIBLE);
				tv_status.setText(R.string.lesson_record_status_stop);
				tv_status.setCompoundDrawablesWithIntrinsicBounds(R.drawable.lesson_record_status_stop, 0, 0, 0);
			}

		} else if (recordStatus == 0) {
			//正在录制
			tv_play_or_pause.setText(R.string.lesson_record_pause);
			tv_play_or_pause.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_record_pause, 0, 0);
			tv_status.setVisibility(View.VISIBLE);
			tv_status.setText(R.string.lesson_record_status_recording);
			tv_status.setCompoundDrawablesWithIntrinsicBounds(R.drawable.lesson_record_status_recording, 0, 0, 0);
			startTimer();
		} else if (recordStatus == 1) {
			//录制暂停
			tv_play_or_pause.setText(R.string.lesson_record_continue);
			tv_play_or_pause.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_record_play, 0, 0);
			tv_status.setVisibility(View.VISIBLE);
			tv_status.setText(R.string.lesson_record_status_pause);
			tv_status.setCompoundDrawablesWithIntrinsicBounds(R.drawable.lesson_record_status_pause, 0, 0, 0);
		}
	}

	/**
	 * The header's load status is 3 while loading, 1 on failure, 2 when the response is empty and
	 * 0 when rows exist. A date row is added whenever the day changes between consecutive items,
	 * so the server's order decides the grouping, and items with unparsable times are skipped.
	 */
	public void loadFileList() {
		updateListStatus(3);
		boolean original = mAdapter.isOriginal();
		getFileListByOriginal(original, new ApiBase.ResponseMoldel<List<RecordModel>>() {
			@Override
			public void onFailure(int code, String msg) {
				updateListStatus(1);
			}

			@Override
			public void onSuccess(List<RecordModel> response) {
				if (response == null || response.size() == 0) {
					updateListStatus(2);
				} else {
					getClipText();
					RecordModel recordHeader = recordList.get(0);
					recordHeader.setLoadStatus(0);
					// Drops rows from an earlier load while keeping the same header object.
					if (recordList.size() > 1) {
						recordList.clear();
						recordList.add(recordHeader);
					}
					String tempDate = null;
					for (RecordModel recordModel : response) {
						String date = getCreatedTimeYMD(recordModel.getCreatedTime());
						if (TextUtils.isEmpty(date))
							continue;
						if (tempDate == null || !tempDate.equals(date)) {
							tempDate = date;
							RecordModel recordModel1 = new RecordModel();
							recordModel1.setViewType(2);
							recordModel1.setCreatedTimeYMD(date);
							recordList.add(recordModel1);
						}
						recordList.add(recordModel);
					}
					mAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * The adapter supplies the date range and whether materials or clips are shown; both lists
	 * arrive through the same callback.
	 */
	private void getFileListByOriginal(boolean original, ApiBase.ResponseMoldel<List<RecordModel>> callback) {
		if (original) {
			ApiRecord.getListMaterial(mContext, mAdapter.getStartTime(), mAdapter.getEndTime(), callback);
		} else {
			ApiVideoClip.getVideoClip(mContext, mAdapter.getStartTime(), mAdapter.getEndTime(), callback);
		}
	}

	/**
	 * Returns null when createdTime does not match the full pattern; loadFileList then skips that
	 * record.
	 */
	private String getCreatedTimeYMD(String createdTime) {
		String result = null;
		try {
			Date parse = simpleDateFormat1.parse(createdTime);
			result = simpleDateFormat2.format(parse);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Clears every row except the header and redraws, so a failed or empty load shows only the
	 * header state.
	 */
	private void updateListStatus(int status) {
		RecordModel recordHeader = recordList.get(0);
		recordHeader.setLoadStatus(status);
		if (recordList.size() > 1) {
			recordList.clear();
			recordList.add(recordHeader);
		}
		mAdapter.notifyDataSetChanged();
	}

	protected void updateTimeStr() {
		tv_time.setText(parseTimeStr(timeRecord));
		mSeekbar.setProgress(timeRecord);
	}

	/**
	 * Zero-pads minutes and seconds without rolling over into hours: 125 gives "02:05", and 3725
	 * gives "62:05".
	 */
	protected String parseTimeStr(int time) {
		int mi = time / 60;
		int se = time % 60;
		String miStr = mi < 10 ? ("0" + mi) : ("" + mi);
		String seStr = se < 10 ? ("0" + se) : ("" + se);
		return miStr + ":" + seStr;
	}

	/**
	 * Local state changes only after the server accepts the command, so a failed call leaves the
	 * screen as it was.
	 */
	protected void toRecord() {
		mDialog.showLoadingDialog();
		ApiRecord.transcribeMicrolecture(mContext, serialNumber, key, classId, subjectId, 0, new ApiBase.ResponseMoldel<Object>() {

			@Override
			public void onFailure(int code, String msg) {
				mDialog.closeDialog();
				mDialog.showMsgDialog(null, msg);
			}

			@Override
			public void onSuccess(Object response) {
				mDialog.closeDialog();
				recordStatus = 0;
				updatStatus();
			}
		});
	}

	protected void toPause() {
		mDialog.showLoadingDialog();
		ApiRecord.transcribeMicrolecture(mContext, serialNumber, key, classId, subjectId, 1, new ApiBase.ResponseMoldel<Object>() {

			@Override
			public void onFailure(int code, String msg) {
				mDialog.closeDialog();
				mDialog.showMsgDialog(null, msg);
			}

			@Override
			public void onSuccess(Object response) {
				mDialog.closeDialog();
				recordStatus = 1;
				updatStatus();
			}
		});
	}

	/**
	 * Refuses to stop under 5 recorded seconds without calling the server. On success it redraws,
	 * re-syncs, reloads the list and opens the naming panel for the new file.
	 */
	protected void toStop() {
		if (timeRecord < 5) {
			mDialog.showMsgDialog(null, "录制时间过短");
			return;
		}
		mDialog.showLoadingDialog();
		ApiRecord.transcribeMicrolecture(mContext, serialNumber, key, classId, subjectId, 2, new ApiBase.ResponseMoldel<Object>() {

			@Override
			public void onFailure(int code, String msg) {
				mDialog.closeDialog();
				mDialog.showMsgDialog(null, msg);
			}

			@Override
			public void onSuccess(Object response) {
				mDialog.closeDialog();
				recordStatus = 2;
				isRecordStatusStop = true;
				updatStatus();
				checkStatus();
				loadFileList();

				// The stop response is converted to a string and used as the new file's id for the
				// rename that follows.
				editVideoId = response.toString();
				rl_set_file_name.setVisibility(View.VISIBLE);
				tv_rename_title.setText("请对文件进行命名");
				tv_rename_desc.setText("为了方便您的学生更好的识别课程内容，选择相应的课程进行学习，请对视频文件进行重命名。");
				et_file_name.setText("");
				// Cancel is hidden so that a new recording must be named before the panel closes.
				btn_file_cancel.setVisibility(View.GONE);
				btn_line.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * 描述：文件重命名
	 */
	protected void toRename() {
		// Both checks return before any request is made; editVideoId is set either by the rename
		// menu item or by a successful stop.
		String name = et_file_name.getText().toString();
		if (name.length() == 0) {
			mToast.showMessage("请输入文件名称");
			return;
		}
		if (editVideoId == null) {
			mToast.showMessage("ID为空");
			return;
		}
		// Posted through mHandler so the panel and the list are updated on the UI thread; it also
		// clears editVideoId so the same id cannot be renamed twice by mistake.
		final Runnable successCallback = new Runnable() {
			@Override
			public void run() {
				mDialog.closeDialog();
				mToast.showMessage("修改成功");
				rl_set_file_name.setVisibility(View.GONE);
				et_file_name.setText("");
				editVideoId = null;
				loadFileList();
			}
		};
		mDialog.showLoadingDialog();
		if (mAdapter.isOriginal()) {
			ApiRecord.updateMaterial(mContext, editVideoId, name, new ApiBase.ResponseMoldel<Object>() {

				@Override
				public void onFailure(int code, String msg) {
					mDialog.closeDialog();
					mToast.showMessage(msg);
				}

				@Override
				public void onSuccess(Object response) {
					mHandler.post(successCallback);
				}
			});
		} else {
			ApiVideoClip.updateVideo(mContext, editVideoId, name, new ApiBase.ResponseMoldel<Object>() {

				@Override
				public void onFailure(int code, String msg) {
					mDialog.closeDialog();
					mToast.showMessage(msg);
				}

				@Override
				public void onSuccess(Object response) {
					mHandler.post(successCallback);
				}
			});
		}
	}

	/**
	 * 描述：删除
	 */
	protected void toDelete(final int ifSource, final String id) {
		// The request is sent only after the user confirms; a successful delete reloads the whole
		// list.
		mDialog.showConfirmDialog(null, "视频删除后将不可恢复，是否继续删除操作？", new Runnable() {
			@Override
			public void run() {
				mDialog.showLoadingDialog();
				ApiRecord.deleteMaterial(mContext, ifSource, id, new ApiBase.ResponseMoldel<Object>() {

					@Override
					public void onFailure(int code, String msg) {
						mDialog.closeDialog();
						mToast.showMessage(msg);
					}

					@Override
					public void onSuccess(Object response) {
						mDialog.closeDialog();
						mToast.showMessage("删除成功");
						loadFileList();
					}
				});
			}
		});
	}
	//endregion

	//region 播放器
	//初始化播放器
	protected abstract void initPlayerView();
	//endregion

	//region 横竖屏显示
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The display size was measured once at start, so landscape swaps the two values to fill
		// the screen, and portrait goes back to the 16:9 height. Both reset the gesture zoom.
		super.onConfigurationChanged(newConfig);
		TLog.i(TAG_LOG, "onConfigurationChanged ...==================================== ");
		// 检测实际方向
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {// 横向
			TLog.i(TAG_LOG, "landscape...");
			changeLayoutToLandscape();
		} else {// 竖向
			TLog.i(TAG_LOG, "portrait...");
			changeLayoutToPortrait();
		}
	}

	/**
	 * Forces the opposite orientation, then hands control back to the sensor after 3000 ms.
	 * Removing the pending message first makes repeated taps restart that delay.
	 */
	public void changeScreenOrientation() {
		int orientation = getResources().getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_LANDSCAPE)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		else
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		mHandler.removeMessages(SCREEN_ORIENTATION_FOLLOW_SENSOR);
		mHandler.sendEmptyMessageDelayed(SCREEN_ORIENTATION_FOLLOW_SENSOR, 3000);
	}


	private void changeLayoutToPortrait() {
		setSurfaceContainerLayoutParam(displayWidth, playerHeightPortrait);
		if (mGestureHelper != null) mGestureHelper.resetScale();
	}

	private void changeLayoutToLandscape() {
		setSurfaceContainerLayoutParam(displayHeight, displayWidth);
		if (mGestureHelper != null) mGestureHelper.resetScale();
	}
	// endregion

	//region 逻辑处理
	private void startPreview() {
		// Resetting to 30 and removing any pending tick before posting ensures a restarted preview
		// counts from 30 with a single countdown.
		timePreview = TIME_PREVIEW_MAX;
		ll_preview.setVisibility(View.GONE);
		tv_preview_hint.setVisibility(View.VISIBLE);
		tv_preview_hint.setText("预览" + timePreview + "秒");
		handler.removeCallbacks(timerPreviewRun);
		handler.postDelayed(timerPreviewRun, 1000);
	}

	/**
	 * Hides the countdown and shows the preview button again; the player itself is left running.
	 */
	private void stopPreview() {
		tv_preview_hint.setVisibility(View.GONE);
		ll_preview.setVisibility(View.VISIBLE);
		if (handler != null)
			handler.removeCallbacks(timerPreviewRun);
	}

	/**
	 * Adds one second per tick. When timeRecord reaches totalTime (for example 1800), it stops
	 * rescheduling and asks the user to confirm, and the confirm runs toStop.
	 */
	public Runnable timerRun = new Runnable() {
		@Override
		public void run() {
			timeRecord++;
			updateTimeStr();
			if (timeRecord >= totalTime) {
				int time = totalTime / 60;
				mDialog.showConfirmDialog("视频已达到最长时间限制", "限制" + time + "分钟为最长时长，到最长时长停止录制。", "知道了", new Runnable() {
					@Override
					public void run() {
						toStop();
					}
				});
			} else {
				handler.postDelayed(timerRun, 1000);
			}
		}
	};
	/**
	 * Counts 30 down to 0 over 30 ticks; at 0 it pauses the player and hides the hint instead of
	 * scheduling another tick.
	 */
	public Runnable timerPreviewRun = new Runnable() {
		@Override
		public void run() {
			timePreview--;
			tv_preview_hint.setText("预览" + timePreview + "秒");
			if (timePreview > 0)
				handler.postDelayed(timerPreviewRun, 1000);
			else {
				pause();
				stopPreview();
				ll_preview.setVisibility(View.VISIBLE);
			}
		}
	};

	private void startTimer() {
		// Removing before posting keeps exactly one pending tick, even if updatStatus runs twice
		// while recording.
		handler.removeCallbacks(timerRun);
		handler.postDelayed(timerRun, 1000);
	}

	private void stopTimer() {
		handler.removeCallbacks(timerRun);
	}

	//endregion

	/**
	 * 播放器播放逻辑
	 */
	private void startPlay() {
		// Resumes only an existing player that is not already playing.
		if (mPlayer != null && !mPlayer.isPlaying()) {
			mPlayer.play();
		}
	}

	protected void prepareAndPlay() {
		if (mPlayer != null) {
			// The spinner shown here is hidden by the prepared, completed or error listener.
			mPlayer.prepareAndPlay(playUrl);
			ll_progress.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 停止播放视频
	 */
	private void stop() {
		// Clears isPlayerPrepared so the next preview tap prepares the stream again.
		if (mPlayer != null) {
			mPlayer.stop();
			isPlayerPrepared = false;
		}
	}

	/**
	 * 停止并销毁播放器
	 */
	private void releasePlayer() {
		if (mPlayer != null) {
			mPlayer.stop();
			mPlayer.destroy();
		}
	}

	/**
	 * 页面停止时暂停正在播放的视频
	 */
	private void savePlayerState() {
		// Called from onStop; it pauses only a player that is actually playing.
		if (mPlayer != null && mPlayer.isPlaying()) {
			pause();
		}
	}

	/**
	 * 播放器暂停
	 */
	private void pause() {
		if (mPlayer != null) {
			mPlayer.pause();
		}
	}

	//endregion

	//region 返回处理
	public void toBackPage(String message) {
		// Back first closes an open dialog, then leaves landscape, and finishes the activity only
		// from portrait with no dialog showing.
		if (mDialog.isShowing()) {
			mDialog.closeDialog();
			return;
		}
		int orientation = getResources().getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			changeScreenOrientation();
			return;
		}
		finish();
	}

	@Override
	public void onBackPressed() {
		toBackPage(null);
	}

	//endregion

	//region 销毁事件
	@Override
	protected void onDestroy() {

		// Destroys the player and removes all pending timer and orientation callbacks, so none of
		// them run against a destroyed activity.
		stop();
		releasePlayer();

		if (mHandler != null)
			mHandler.removeMessages(SCREEN_ORIENTATION_FOLLOW_SENSOR);
		if (handler != null) {
			if (timerPreviewRun != null)
				handler.removeCallbacks(timerPreviewRun);
			if (timerRun != null)
				handler.removeCallbacks(timerRun);
		}
		super.onDestroy();
	}

	//endregion
}
