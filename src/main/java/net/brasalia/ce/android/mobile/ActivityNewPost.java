/*
 * Lets the user compose a post with a title, body text and an optional picture taken by the camera
 * or picked from the gallery. Picture requests use request code 819 for the gallery and 820 for
 * the camera, and onActivityResult routes both to loadPicture. loadPicture downsamples,
 * recompresses and shrinks the image so its longer side is at most 600 pixels, then stores it in
 * picture. hasPicture tracks whether a usable picture is loaded, and updateRotateButtons shows the
 * rotate buttons only while it is true. uploadPost shows a progress dialog and starts a
 * NewPostThread given this activity; a rightward swipe closes the page.
 */
package net.brasalia.ce.android.mobile;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;

import net.brasalia.course.android.AppSettings;
import net.brasalia.ce.android.mobile2.R;

import org.json.JSONObject;

public class ActivityNewPost extends Activity implements GestureDetector.OnGestureListener {
	Resources resources;
	EditText titleInput;
	EditText contentInput;
	Bitmap picture;
	String pictureBase64;
	ProgressDialog progressDialog;
	JSONObject responseJson;
	/**
	 * Reset to false whenever a new picture is requested, and set to true only after loadPicture
	 * succeeds.
	 */
	boolean hasPicture=false;
	Handler handler;
	
	private void setTitleText(){
		TextView titleTextView=(TextView)findViewById(R.id.title_text);
		if(titleTextView!=null){
			titleTextView.setText(resources.getString(R.string.title_activity_new_post));
		}
	}

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobclickAgent.onError(this);
        setContentView(R.layout.activity_new_post);
        resources=this.getResources(); 
        
        setTitleText();
        
        ImageButton btnGoback=(ImageButton)this.findViewById(R.id.btn_goback);
        btnGoback.setOnClickListener(new PostBackListener(this));
        
        titleInput=(EditText)this.findViewById(R.id.new_post_title);
        contentInput=(EditText)this.findViewById(R.id.new_post_content);
        
        Button btnSave=(Button)this.findViewById(R.id.new_post_button_save);
        btnSave.setOnClickListener(new PostSaveListener(this));

        Button btnCancel=(Button)this.findViewById(R.id.new_post_button_cancel);
        btnCancel.setOnClickListener(new PostCancelListener(this));
        
        Button btnChoosePick=(Button)this.findViewById(R.id.btn_choose_picture);
        btnChoosePick.setOnClickListener(new PostChoosePictureListener(this));
        
        ImageButton btnRotateLeft = (ImageButton)this.findViewById(R.id.btn_rotate_left);
        ImageButton btnRotateRight = (ImageButton)this.findViewById(R.id.btn_rotate_right);
        btnRotateLeft.setOnClickListener(new PostRotateLeftListener(this));
        btnRotateRight.setOnClickListener(new PostRotateRightListener(this));
        
        handler=new PostHandler(this);
        
        gestureDetector=new GestureDetector(this,this);
    }
    
    GestureDetector gestureDetector;
    
    final void closePage(){
    	this.finish();
    }
    
    final void pickFromGallery(){
    	// reset
    	this.hasPicture=false;
		this.updateRotateButtons();
    	Intent picIntent=new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(picIntent,819);
    }
    
    final void takePhoto(){
    	// reset
    	this.hasPicture=false;
		this.updateRotateButtons();
    	// check if sdcard is ready;
    	File sdcardPath=this.getExternalFilesDir(Environment.DIRECTORY_DCIM);
    	// getExternalFilesDir returns null when shared storage is unavailable, and in that case no
    	// camera is launched.
    	if(sdcardPath==null){
    		Toast.makeText(this.getApplication(), R.string.error_no_sdcard_to_take_photo, Toast.LENGTH_SHORT).show();
    		return;
    	}
		Intent cameraIntent=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  
		// The camera writes to a fixed photo.jpg in the app's DCIM files folder, the same path
		// read back under request code 820, so each new photo replaces the previous one.
		Uri imageFileUri=Uri.fromFile(new File(sdcardPath,"photo.jpg"));  
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,imageFileUri);  
		startActivityForResult(cameraIntent,820);
    }
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// load photo bitmap and resize it to fit input
		if(resultCode==RESULT_OK){
			// Results other than RESULT_OK are ignored here; the flag and buttons were already
			// reset when the request was made.
			if(requestCode==819){
				Cursor cursor=null;
				try{
					ContentResolver contentResolver=this.getContentResolver();
					// The projection fixes the column order; the file path is still found by name.
					String[] projection={MediaStore.Images.Media._ID,MediaStore.Images.Media.DATA,MediaStore.Images.Media.DISPLAY_NAME,MediaStore.Images.Media.TITLE};
					// Any failure here, such as a null cursor, an empty result or a missing
					// column, falls into the catch and shows the load-picture error. The finally
					// block closes the cursor if the early close was not reached.
					cursor = contentResolver.query(data.getData(), projection, null, null, null);
					cursor.moveToFirst();
					String filePath=cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
					cursor.close();
					// load file
					this.loadPicture(filePath);
				}catch(Exception e){
		    		Toast.makeText(this.getApplication(), R.string.error_load_picture, Toast.LENGTH_SHORT).show();
				}finally{
					if(cursor!=null&&!cursor.isClosed()) cursor.close();
				}
			}else if(requestCode==820){
				try{
					// The path is rebuilt the same way as in takePhoto, and a missing file and
					// missing storage each get their own toast.
					File sdcardPath=this.getExternalFilesDir(Environment.DIRECTORY_DCIM);
			    	if(sdcardPath!=null){
			    		File photoFile = new File(sdcardPath,"photo.jpg");
			    		if(photoFile.exists()){
			    			this.loadPicture(photoFile.getAbsolutePath());
			    		}else{
			    			// file not exists.
			    			Toast.makeText(this.getApplication(), R.string.error_load_picture, Toast.LENGTH_SHORT).show();
			    		}
			    	}else{
			    		// sd card not ready
			    		Toast.makeText(this.getApplication(), R.string.error_no_sdcard_to_take_photo, Toast.LENGTH_SHORT).show();
			    	}
				}catch(Exception e){
		    		Toast.makeText(this.getApplication(), R.string.error_load_picture, Toast.LENGTH_SHORT).show();
				}
			}
		}
    }
    
	private void loadPicture(String filePath){
		ImageView iv=(ImageView)this.findViewById(R.id.iv_pic);
		BitmapFactory.Options options = new BitmapFactory.Options();
		// With inJustDecodeBounds set, this decode only fills outWidth and outHeight and returns
		// no bitmap, so the size is known without loading pixels.
		options.inJustDecodeBounds = true;
		Bitmap bt=BitmapFactory.decodeFile(filePath,options);
		int width=options.outWidth;
		int height=options.outHeight;
	    options.inSampleSize=1; 
	    // The sample size divides the longer side by 600 and rounds up. For example, a 2000x1500
	    // photo gives ceil(2000/600)=4 and decodes at about 500x375, while an image whose longer
	    // side is 600 or less keeps sample size 1.
	    if(width>height){ 
	        if(width> 600){ 
	            options.inSampleSize=(int)(Math.ceil(((double)width/600))); 
	        } 
	    }else{ 
	        if(height> 600){ 
	            options.inSampleSize=(int)(Math.ceil(((double)height/600))); 
	        } 
	    }
	    Log.d("图片尺寸和计算收缩比:",width+"x"+height+":"+options.inSampleSize);
		options.inJustDecodeBounds = false;
	    bt=BitmapFactory.decodeFile(filePath,options);
	    
		// resize
		width=bt.getWidth();
		height=bt.getHeight();
		// A second pass caps the decoded bitmap's longer side at 600 in case sampling left it
		// larger. For example, a 900x700 decode gets a scale of 600/900, about 0.667, and becomes
		// 600x466.
		double scale=1;
		if(width>height){
			if(width>600){
				scale=600.0/width;
			}
		}else{
			if(height>600){
				scale=600.0/height;
			}
		}
		// compress again, save memory.
		ByteArrayOutputStream baos=new ByteArrayOutputStream();
		// Re-encoding as JPEG at quality 60 and decoding the bytes again gives a smaller copy. If
		// compress fails, no picture is set, hasPicture stays false and an error toast shows.
		if(bt.compress(Bitmap.CompressFormat.JPEG,60,baos)){
			byte[] bytes=baos.toByteArray();
			this.picture=BitmapFactory.decodeByteArray(bytes,0,bytes.length);
			if(scale<1){
				// Scaling uses the sizes of bt, which match the re-decoded copy, and the unscaled
				// copy is recycled once the scaled one replaces it.
				Bitmap tmpBitmap=Bitmap.createScaledBitmap(this.picture,(int)(width*scale), (int)(height*scale), true);
				this.picture.recycle();
				this.picture=tmpBitmap;
			}
			iv.setImageBitmap(this.picture);
			Log.d("新图片尺寸：",this.picture.getWidth()+"x"+this.picture.getHeight());
			this.hasPicture=true;
		}else{
    		Toast.makeText(this.getApplication(), R.string.error_load_picture, Toast.LENGTH_SHORT).show();
		}
		// The sampled source bitmap is recycled in both branches, since only picture is kept.
		bt.recycle();
		this.updateRotateButtons();
	}

	private void updateRotateButtons(){
		ImageButton btnLeft=(ImageButton)this.findViewById(R.id.btn_rotate_left);
		ImageButton btnRight=(ImageButton)this.findViewById(R.id.btn_rotate_right);
		if(this.hasPicture){
			btnLeft.setVisibility(View.VISIBLE);
			btnRight.setVisibility(View.VISIBLE);
		}else{
			btnLeft.setVisibility(View.GONE);
			btnRight.setVisibility(View.GONE);
		}
	}
	
	public void uploadPost(){
		// One dialog stays up across repeated calls, while each call starts a new upload thread.
		if((this.progressDialog == null) || (!this.progressDialog.isShowing())){
			this.progressDialog=ProgressDialog.show(this,null,resources.getString(R.string.progressdialog_processing_tips),true,true);
		}
		NewPostThread npt=new NewPostThread(this,resources);
		npt.start();
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		AppSettings appSettings=AppSettings.getInstance(this);
		boolean result=false;
		if(e1!=null && e2!=null){
			// Finishes only on a left-to-right drag longer than getScaledWidth() whose vertical
			// drift stays below getHalfWidth(); a leftward drag gives a negative difference and
			// never closes the page.
			if( (e2.getX()-e1.getX()>appSettings.getScaledWidth()) && (Math.abs(e2.getY()-e1.getY())<appSettings.getHalfWidth())){
				this.finish();
				result=true;
			}
		}
		return result;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	protected void onPause() {
		super.onPause();
        MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
        MobclickAgent.onResume(this);
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	
	public boolean onTouchEvent(MotionEvent event){
    	// Touches that reach the activity itself are passed to the detector, which calls onFling.
    	return this.gestureDetector.onTouchEvent(event);
    }
}
