/*
 * Lets the user add a baby record, or edit the Baby passed in the launching Intent, with name,
 * birthday, sex and an optional photo from the camera or a gallery. onClick drives the screen: the
 * save button runs checkInfo to copy the form into baby, then sendRequest issues typed calls.
 * getRequestContent builds the parameters for each call and parseResponse handles its SOAP result.
 * A picture goes up as a separate call that needs a baby ID, so for a new baby it is sent only
 * after the add call returns one. The imagepath field links the photo steps: it is set after a
 * capture or pick, read by the upload and cleared after it.
 */
package com.telvolia.yslpublicapp.ui;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telvolia.yslpublicapp.R;
import com.telvolia.yslpublicapp.component.DropDownDialog;
import com.telvolia.yslpublicapp.encrypt.AESProvider;
import com.telvolia.yslpublicapp.entity.Baby;
import com.telvolia.yslpublicapp.entity.DicDataItem;
import com.telvolia.yslpublicapp.http.RemoteProcessCall;
import com.telvolia.yslpublicapp.util.ImageTool;
import com.telvolia.yslpublicapp.util.TakePicTool;
import com.telvolia.yslpublicapp.util.Tools;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

/**
 * Description : 育儿宝典-增加孩子信息界面
 * */
public class ChildCareTipsAddChildActivity extends BaseActivity
{

	/**
	 * Holds the birthday being picked; the date dialog is seeded from it and the listener writes
	 * the chosen date back into it.
	 */
	private Calendar mCalendar;
	/**
	 * Passed to showDialog and matched in onCreateDialog and onPrepareDialog to build and refresh
	 * the date picker.
	 */
	private static final int DATE_DIALOG_ID = 1;
	private TextView tv_birthday;
	private EditText et_babyname;
	private RadioButton radioMale, radioFemale;
	private Baby baby;
	private ImageView iv_babypic;
	/**
	 * Decoded camera bitmap shown in the preview; recycled when leaving by the back button or the
	 * back key.
	 */
	private Bitmap photo;
	/**
	 * Path of the picture to upload; it stays null until a camera or gallery image is ready, and
	 * the radio buttons swap the default picture only while it is null.
	 */
	private String imagepath;
	private String imageDir;
	private Dialog picdialog;
	/**
	 * Request types passed to sendRequest and switched on in getRequestContent and parseResponse,
	 * so each must keep a distinct value.
	 */
	private static final int TYPE_MEMBERADDBABYINFOJSON = 1;
	private static final int TYPE_MEMBERUPDATEBABYINFOJSON = 2;
	private static final int TYPE_MEMBERUPLOADBABYPICTURE = 3;
	/**
	 * Formats birthdays as year-month-day text, which tv_birthday shows and checkInfo copies into
	 * baby.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	// the callback received when the user "sets" the date in the dialog
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener()
	{
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
		{
			mCalendar.set(Calendar.YEAR, year);
			mCalendar.set(Calendar.MONTH, monthOfYear);
			mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			String date = sdf.format(mCalendar.getTime());

			long nowMillis = java.util.Calendar.getInstance().getTimeInMillis();
			long writeMillis = mCalendar.getTimeInMillis();
			// Whole days since the chosen date divided by 365 give the age in years; a date 1200
			// days ago gives 1200/365 ≈ 3.29, which is at least 3, so a warning toast appears, yet
			// the date is still shown and accepted. A future date gives a negative value and no
			// warning.
			long daysBetween = (nowMillis - writeMillis) / (24 * 3600 * 1000);
			double year_month = (daysBetween * 1.0 / 365);
			if (year_month >= 3)
				showLongToast("宝宝年龄只能为0-3岁");

			tv_birthday.setText(date);
		}
	};

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.childcaretips_addbaby);
		// A null extra means add mode; a Baby here means edit mode and pre-fills the form.
		baby = (Baby) getIntent().getSerializableExtra("Baby");
		// Restores the camera target file if the activity was recreated while the camera app was
		// open, so onActivityResult can still find the captured photo.
		if (savedInstanceState != null && savedInstanceState.getString("PhotoFile") != null)
			mCurrentPhotoFile = new File(savedInstanceState.getString("PhotoFile"));
		mCalendar = Calendar.getInstance();
		initView();
	}

	private void initView()
	{
		findViewById(R.id.navBack).setOnClickListener(this);
		((TextView) findViewById(R.id.txtTitle)).setText("添加宝宝");
		Button funBtn = (Button) findViewById(R.id.funBtn);
		tv_birthday = (TextView) findViewById(R.id.tv_birthday);
		et_babyname = (EditText) findViewById(R.id.et_babyname);
		radioMale = (RadioButton) findViewById(R.id.radioMale);
		radioFemale = (RadioButton) findViewById(R.id.radioFemale);

		iv_babypic = (ImageView) findViewById(R.id.iv_babypic);
		iv_babypic.setOnClickListener(this);

		funBtn.setOnClickListener(this);
		tv_birthday.setOnClickListener(this);
		radioFemale.setOnClickListener(this);
		radioMale.setOnClickListener(this);

		// Photos are saved in the HDImagePath folder under external storage, created here so the
		// camera has somewhere to write.
		imageDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
				+ getResources().getString(R.string.HDImagePath);
		File filepath = new File(imageDir);
		if (!filepath.exists())
			filepath.mkdirs();
		// Female is the default for a new baby; in edit mode the stored sex below overrides it,
		// with 1 for male and 2 for female, the same codes checkInfo writes.
		radioFemale.setChecked(true);

		if (baby != null)
		{
			tv_birthday.setText(baby.getBirthday());
			et_babyname.setText(baby.getBabyName());
			if (baby.getSex() == 1)
			{
				radioMale.setChecked(true);
				iv_babypic.setImageResource(R.drawable.boy_pic);
			}
			else if (baby.getSex() == 2)
			{
				radioFemale.setChecked(true);
				iv_babypic.setImageResource(R.drawable.gril_pic);
			}
			if (!(baby.getImageGUID().equals("00000000-0000-0000-0000-000000000000")))
				ImageTool.setGifImage(imageDir, iv_babypic, baby.getImageGUID());
		}
	}

	/**
	 * Returns false and sets an error on the field when birthday or name is blank; otherwise fills
	 * baby, creating one in add mode, so a Baby with ID 0 marks a record the server has not stored
	 * yet. The name is stored as both name and nickname.
	 */
	private Boolean checkInfo()
	{
		if (TextUtils.isEmpty(tv_birthday.getText().toString().trim()))
		{
			tv_birthday.setError("宝宝生日不能为空");
			return false;
		}
		if (TextUtils.isEmpty(et_babyname.getText().toString().trim()))
		{
			et_babyname.setError("宝宝姓名不能为空");
			return false;
		}
		baby = baby == null ? new Baby() : baby;
		baby.setBabyName(et_babyname.getText().toString());
		baby.setBirthday(tv_birthday.getText().toString().trim());
		baby.setNickName(et_babyname.getText().toString());
		if (radioMale.isChecked())
			baby.setSex(1);
		else
			baby.setSex(2);
		return true;
	}

	@Override
	public void onClick(View v)
	{
		super.onClick(v);
		switch (v.getId())
		{
		case R.id.radioMale:
			if (imagepath == null)
				iv_babypic.setImageResource(R.drawable.boy_pic);
			break;
		case R.id.radioFemale:
			if (imagepath == null)
				iv_babypic.setImageResource(R.drawable.gril_pic);
			break;
		case R.id.iv_babypic:
			ArrayList<DicDataItem> tabs = new ArrayList<DicDataItem>();
			DicDataItem photoTab = new DicDataItem();
			photoTab.setName("拍照");
			tabs.add(photoTab);
			DicDataItem albumTab = new DicDataItem();
			albumTab.setName("照片");
			tabs.add(albumTab);
			// Position 0 opens the camera with request code 1; any other position opens a gallery
			// chooser with code 2; onActivityResult switches on those codes.
			picdialog = new DropDownDialog<DicDataItem>(this, "请选择照片", "Name", tabs, new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					if (position == 0)
					{
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						// The camera writes the full image to this file, whose path must survive
						// recreation, hence onSaveInstanceState.
						mCurrentPhotoFile = new File(imageDir, getPhotoFileName());
						intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCurrentPhotoFile));
						startActivityForResult(intent, 1);
					}
					else
					{
						Intent innerIntent = new Intent(Intent.ACTION_GET_CONTENT);
						String IMAGE_UNSPECIFIED = "image/*";
						innerIntent.setType(IMAGE_UNSPECIFIED);
						Intent wrapperIntent = Intent.createChooser(innerIntent, null);
						startActivityForResult(wrapperIntent, 2);
					}
					picdialog.dismiss();
				}
			});
			picdialog.show();
			break;
		case R.id.tv_birthday:
			showDialog(DATE_DIALOG_ID);
			break;
		case R.id.navBack:
			if (photo != null && !photo.isRecycled())
				photo.recycle();
			onBackPressed();
			finish();
			break;
		case R.id.funBtn:
			if (checkInfo())
			{
				showProgress(null, getString(R.string.loading_data), null, null, true);
				// A zero ID sends only the add call and leaves the upload to parseResponse once
				// the server returns the new ID; an existing baby sends the update and, when a
				// picture is ready, the upload at once.
				if (baby.getBabyID() == 0)
					sendRequest(this, TYPE_MEMBERADDBABYINFOJSON, 0);
				else
				{
					sendRequest(this, TYPE_MEMBERUPDATEBABYINFOJSON, 0);
					if (imagepath != null)
						sendRequest(this, TYPE_MEMBERUPLOADBABYPICTURE, 0);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Target file for camera captures; it is deleted when an upload response arrives.
	 */
	private File mCurrentPhotoFile;

	/**
	 * 按当前时间生成照片文件名.
	 * 
	 * @return 文件名
	 */
	private String getPhotoFileName()
	{
		// Builds "IMG_" plus the date and time to the second, then ".jpg"; two captures within one
		// second get the same name.
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	@Override
	public RemoteProcessCall getRequestContent(int type)
	{
		// A non-null request from the base class is returned as is, before any type here is
		// considered.
		RemoteProcessCall requestCall = super.getRequestContent(type);
		if (requestCall != null)
			return requestCall;

		requestCall = new RemoteProcessCall();
		requestCall.REMOTE = "http://203.0.113.10/MClubIF3/MemberService.asmx";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("AuthKey", AuthKey);
		switch (type)
		{
		case TYPE_MEMBERADDBABYINFOJSON:
			requestCall.Method = "MemberAddBabyInfoJson";
			// Baby is serialized to JSON with Gson, encrypted with AESProvider and sent as
			// BabyInfo; add and update share this format and differ only in method name.
			AESProvider aes = new AESProvider();
			String result_data = aes.encrypt(new Gson().toJson(baby));
			params.put("BabyInfo", result_data);
			break;
		case TYPE_MEMBERUPDATEBABYINFOJSON:
			requestCall.Method = "MemberUpdateBabyInfoJson";
			AESProvider aes1 = new AESProvider();
			String result_data1 = aes1.encrypt(new Gson().toJson(baby));
			params.put("BabyInfo", result_data1);
			break;
		case TYPE_MEMBERUPLOADBABYPICTURE:
			requestCall.Method = "MemberUploadBabyPicture";
			// Relies on baby already holding a server ID, which the add response sets before this
			// type is sent.
			params.put("BabyID", baby.getBabyID());
			TakePicTool picTool = new TakePicTool(this);
			// The image at imagepath is turned into a string by TakePicTool, with 200 as the size
			// argument.
			String showpic = picTool.bitmaptoString(imagepath, 200);
			params.put("PicData", showpic);
			break;
		default:
			break;
		}
		requestCall.Params = params;
		return requestCall;
	}

	@Override
	public boolean parseResponse(int type, Object response)
	{
		if (super.parseResponse(type, response))
			return true;
		SoapObject result;
		result = (SoapObject) response;
		switch (type)
		{
		case TYPE_MEMBERADDBABYINFOJSON:
			// 关闭进度对话框
			if (imagepath == null)
				removeDialog(DIALOG_PROGRESS);
			final int id = Integer.parseInt(result.getPropertyAsString(0));
			// A positive value is the new baby's ID; -10 means the limit of babies was reached,
			// and anything else is a generic failure.
			if (id > 0)
			{
				baby.setBabyID(id);
				Tools.ShowBackmessageDialog(this, "新增成功！");
				if (imagepath != null)
					sendRequest(this, TYPE_MEMBERUPLOADBABYPICTURE, 0);
			}
			else
			{
				removeDialog(DIALOG_PROGRESS);
				switch (id)
				{
				case -10:
					Tools.ShowmessageDialog(this, "对不起，新增失败，您新增宝宝数已达上限！");
					break;
				default:
					Tools.ShowmessageDialog(this, "新增失败！");
					break;
				}
			}
			break;
		case TYPE_MEMBERUPDATEBABYINFOJSON:
			if (imagepath == null)
				removeDialog(DIALOG_PROGRESS);
			final int flag = Integer.parseInt(result.getPropertyAsString(0));
			// 0 means updated and closes the screen, -1 an unknown baby, -2 another member's baby;
			// other codes give no feedback.
			switch (flag)
			{
			case -2:
				showToast("不可更新其他会员的宝宝资料");
				break;
			case -1:
				showToast("宝宝信息不存在");
				break;
			case 0:
				showToast("更新成功");
				finish();
				break;
			default:
				break;
			}
			break;
		case TYPE_MEMBERUPLOADBABYPICTURE:
			if (TYPE_MEMBERUPLOADBABYPICTURE == type)
				removeDialog(DIALOG_PROGRESS);
			// The camera file is deleted and imagepath cleared whatever the outcome, so a repeated
			// save will not send the picture again.
			if (mCurrentPhotoFile != null && mCurrentPhotoFile.exists())
				mCurrentPhotoFile.delete();
			imagepath = null;
			int flag2 = Integer.parseInt(result.getPropertyAsString(0));
			// Negative codes keep the screen open with a toast; zero or positive codes close it.
			if (flag2 < 0)
			{
				showShortToast("头像上传失败！");
			}
			else
			{
				finish();
			}
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog;
		switch (id)
		{
		case DATE_DIALOG_ID:
			// showDialog creates this once and caches it, so it is seeded from mCalendar here and
			// resynced in onPrepareDialog.
			dialog = new DatePickerDialog(this, mDateSetListener, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH),
					mCalendar.get(Calendar.DAY_OF_MONTH));
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog, Bundle args)
	{
		super.onPrepareDialog(id, dialog, args);
		switch (id)
		{
		case DATE_DIALOG_ID:
			((DatePickerDialog) dialog).updateDate(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH),
					mCalendar.get(Calendar.DAY_OF_MONTH));
			break;
		default:
			break;
		}
	}

	/**
	 * Resets the picker to mCalendar each time it is shown, so reopening it shows the last chosen
	 * date.
	 */
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		switch (id)
		{
		case DATE_DIALOG_ID:
			((DatePickerDialog) dialog).updateDate(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH),
					mCalendar.get(Calendar.DAY_OF_MONTH));
			break;
		default:
			break;
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		try
		{
			switch (requestCode)
			{
			case 1:
				BufferedOutputStream bos = null;
				try
				{
					// The EXIF orientation of the captured file gives the rotation in degrees; if
					// it cannot be read, the image stays unrotated.
					int cameraDegree = 0;
					try
					{
						ExifInterface ei = new ExifInterface(mCurrentPhotoFile.getPath());
						int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
						switch (orientation)
						{
						case ExifInterface.ORIENTATION_ROTATE_90:
							cameraDegree = 90;
							break;
						case ExifInterface.ORIENTATION_ROTATE_180:
							cameraDegree = 180;
							break;
						case ExifInterface.ORIENTATION_ROTATE_270:
							cameraDegree = 270;
							break;
						}
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
					Matrix matrix = new Matrix();
					matrix.postRotate(cameraDegree);
					BitmapFactory.Options options = new BitmapFactory.Options();
					// The first decode reads only the dimensions, so 200 by 200 can be passed to
					// Tools.calculateInSampleSize to set inSampleSize before the real decode.
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(mCurrentPhotoFile.getPath(), options);
					options.inSampleSize = Tools.calculateInSampleSize(options, 200, 200);
					options.inJustDecodeBounds = false;
					photo = BitmapFactory.decodeFile(mCurrentPhotoFile.getPath(), options);
					// A failed decode returns before imagepath is set, so nothing will be
					// uploaded.
					if (photo == null)
						return;

					photo = Bitmap.createBitmap(photo, 0, 0, photo.getWidth(), photo.getHeight(), matrix, true);
					int width = photo.getWidth();
					int height = photo.getHeight();
					// Scale caps the longer side at 1024 and never enlarges: 2048 by 1536 gives
					// 0.5 and 1024 by 768, while 800 by 600 gives 1.0 and keeps its size.
					float scale = width > height ? 1024.0F / width : 1024.0F / height;
					if (scale > 1.0F)
						scale = 1.0F;
					width = (int) (width * scale);
					height = (int) (height * scale);
					Bitmap dest = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
					Canvas newCanvas = new Canvas(dest);
					Paint photoPaint = new Paint();
					photoPaint.setFilterBitmap(true);
					// Only a reduction rescales the bitmap; when it is not reduced and its height
					// is exactly 1024, scale becomes 0.85 just to lower the JPEG quality, so 768
					// by 1024 is written at quality 85.
					if (scale < 1.0F)
						photo = Bitmap.createScaledBitmap(photo, width, height, false);
					else if (height == 1024.0F)
						scale = 0.85F;

					newCanvas.drawBitmap(photo, 0.0F, 0.0F, photoPaint);
					Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
					paint.setTextSize(20.0F);
					paint.setTypeface(Typeface.DEFAULT);
					paint.setColor(Color.YELLOW);
					String watermark = "";
					float wstrlen = paint.measureText(watermark);
					newCanvas.drawText(watermark, width - wstrlen - 10.0F, height - 26, paint);
					// The processed copy overwrites the camera file at quality 100 times scale, so
					// the upload sends the rotated, resized version.
					bos = new BufferedOutputStream(new FileOutputStream(mCurrentPhotoFile));
					dest.compress(Bitmap.CompressFormat.JPEG, (int) (100.0F * scale), bos);
					if (!dest.isRecycled())
						dest.recycle();
					// The preview shows the rotated bitmap, and imagepath is set only after the
					// file has been written.
					iv_babypic.setImageBitmap(photo);
					imagepath = mCurrentPhotoFile.getPath();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				// Closed outside the inner try, so the stream is released even when processing
				// threw.
				if (bos != null)
				{
					try
					{
						bos.close();
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
				}

				break;
			// Whatever TakePicTool.afterChosePic returns becomes imagepath, used for both the
			// preview and the later upload.
			case 2:
				if (data != null)
				{
					TakePicTool picTool = new TakePicTool(this);
					imagepath = picTool.afterChosePic(data);
					ImageTool.setGifImage(imagepath, iv_babypic, 200);
				}
				break;
			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
		catch (Exception e)
		{

		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Keeps the camera target path across recreation; onCreate reads it back under the same
		// key.
		if (mCurrentPhotoFile != null)
			outState.putString("PhotoFile", mCurrentPhotoFile.getPath());
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		System.gc();
		finish();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		super.onKeyDown(keyCode, event);
		// Back is always reported as handled; finish runs here only when a photo is held, which is
		// recycled first.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			if (photo != null && !photo.isRecycled())
			{
				photo.recycle();
				finish();
			}
			return true;
		}
		return false;
	}

}
