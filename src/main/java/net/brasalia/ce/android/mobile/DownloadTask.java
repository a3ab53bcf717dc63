/*
 * Downloads one courseware file in the background and keeps its CoursewareDownloadRecord current
 * so an interrupted download can resume. doInBackground loads the matching Courseware and Course
 * rows and requests the URL, adding a Range header when a usable partial .tmp file exists. It
 * streams the body into the .tmp file; on a fresh download the first chunk is stored encrypted as
 * the record's download key and written to disk as zeros. Progress goes through publishProgress to
 * onProgressUpdate and showProgress, which update a notification keyed by courseware id. Failure
 * paths call cancel(true), so onCancelled deletes the record; otherwise onPostExecute moves the
 * .tmp file to the final path and marks the record finished.
 */
package net.brasalia.ce.android.mobile;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import net.brasalia.course.android.Course;
import net.brasalia.course.android.Courseware;
import net.brasalia.course.android.CoursewareDownloadRecord;
import net.brasalia.ce.android.mobile2.R;
import net.brasalia.crypto.DesCipher;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

//文件下载异步任务类
class DownloadTask extends AsyncTask<CoursewareDownloadRecord,Long,String>
{
	//数据下载记录
	CoursewareDownloadRecord info;
	//应用程序实例
	final CEApplication app;
	//下载是否成功
	boolean success=false;
	//课本ORM类实例
	Course course;
	//课件orm类实例
	Courseware courseware;
	//下载开始时间
	long startTime;
	
	DownloadTask(CEApplication app)
	{
		this.app=app;
	}
	@Override
	protected String doInBackground(CoursewareDownloadRecord... params) {
		//当前下载记录
		info=params[0];
		// Used as the notification timestamp in showProgress.
		startTime=System.currentTimeMillis();
		//http客户端
		HttpClient client = new DefaultHttpClient();
		//http Get请求
		HttpGet get = null;
		//响应实体
		HttpEntity entity = null;
		//文件输出流
		FileOutputStream output = null;		
		//缓冲文件输出流
		BufferedOutputStream bufferedOutputStream=null;
		try 
		{
			// Set only when both the courseware and its course load; both are read later for toast
			// and notification text.
			boolean dbReady=false;
			//查询该下载记录对应的课件
			courseware=new Courseware(this.app.database);
			if(courseware.loadByCoursewareId(info.getCoursewareId()))
			{
				//查询该课件对应的课本
				course=new Course(this.app.database);
				if(course.loadByOiid(courseware.getOiid()))
					dbReady=true;
			}
			if(!dbReady)	//缺少相关记录
			{
				// Showing a Toast from this worker thread needs a Looper, so one is prepared and
				// run here; Looper.loop does not return until that looper quits.
				Looper.prepare();
				Toast.makeText(app, R.string.error_database_error, Toast.LENGTH_SHORT).show();
				LooperQuitTask.schedule();
				Looper.loop();
				//与下载出错时一样取消任务，删除这条无法下载的记录
				this.cancel(true);
				return null;
			}
			
			get = new HttpGet(info.getUrl());
			//已经下载完毕的数据长度
			long downloadedSize=0;
			//打开临时文件
			File f=new File(info.getFilePath()+".tmp");
			boolean partialMode=false;
			//临时文件存在，并且临时文件大于1kb，对应的下载记录中关于文件数据的长度大于0，下载记录中有下载密钥数据，则以断点续传方式下载
			if(f.exists()&&f.length()>1024&&info.getFileSize()>0&&info.getDownloadKey()!=null&&!"".equals(info.getDownloadKey()))
			{
					// The resume point is the whole .tmp file length; for example, 3,000,000 bytes
					// gives the header "Range: bytes=3000000-".
					downloadedSize=f.length();
			}		
			//启用断点续传，添加"Range"头
			if(downloadedSize>0)
				get.addHeader("Range","bytes="+downloadedSize+"-");
			//允许任何文件
			get.addHeader("Accept","*/*");
			//执行http请求
			HttpResponse response = client.execute(get);
			int statusCode=response.getStatusLine().getStatusCode();
			// 206 means the server honoured the Range request; a 200 reply, even to a Range
			// request, writes the file again from the start below.
			partialMode=statusCode==HttpStatus.SC_PARTIAL_CONTENT;
			//服务器返回错误状态时不保存响应内容，按下载出错处理
			if(statusCode!=HttpStatus.SC_OK&&!partialMode)
				throw new java.io.IOException("HTTP status "+statusCode);
			Log.d("Download Status Code = ", ""+statusCode);
				entity = response.getEntity();
				if (entity != null) 
				{
					if(partialMode)
					{
						//开启断点续传方式
						info.setFileSize(entity.getContentLength()+downloadedSize);
						//以临时文件名新建文件输出流，重启位已获取，可以直接接着前面的文件数据继续写
						output = new FileOutputStream(info.getFilePath()+".tmp",true);
					}
					else
					{
						//全新下载，设置文件长度
						info.setFileSize(entity.getContentLength());
						//以临时文件名新建文件输出流
						output = new FileOutputStream(info.getFilePath()+".tmp");
					}
					bufferedOutputStream=new BufferedOutputStream(output);
					//开始下载数据
					//1024字节缓冲区
					byte[] buffer = new byte[1024];
					int bytesRead=0;
					//数据流
					InputStream inputStream = entity.getContent();
					// The counter restarts at zero, and a resume adds back the bytes already on
					// disk: with 3,000,000 on disk and a Content-Length of 7,000,000, the file
					// size becomes 10,000,000 and counting starts at 3,000,000.
					info.setDownloadedBytes(0);
					// A resumed file already holds its zeroed header, so headerSaved starts true
					// there; only a fresh download goes through the header branch.
					boolean headerSaved=false;
					// Throttles progress: it is published and saved only when count exceeds 200,
					// which is about once every 201 reads of up to 1024 bytes.
					int count=0;
					//如果是继续下载断开的文件
					if(partialMode)
					{
						info.addDownloadedBytes(downloadedSize);
						headerSaved=true;
					}
					while ((bytesRead = inputStream.read(buffer)) > 0)
					{
						// Cancellation is checked once per chunk. The task clears app.downloadTask
						// only if it still points to this task, so a newer task is left in place.
						if(this.isCancelled())
						{
							if(this.app.downloadTask==this)
								this.app.downloadTask=null;
							bufferedOutputStream.close();
							return "已取消";
						}
						if(headerSaved)
						{
							bufferedOutputStream.write(buffer, 0, bytesRead);
							//更新已接收的总数据量
							info.addDownloadedBytes(bytesRead);
							//更新进度
							if(count>200)
							{
								// publishProgress drives the notification, and the record's
								// updateProgress is called with it.
								this.publishProgress(info.getDownloadedBytes());
								info.updateProgress();
								count=0;
							}
							count++;
						}
						else
						{
							// Runs once, on the first chunk of a fresh download, whose size is
							// whatever the first read returned, at most 1024 bytes.
							this.publishProgress(info.getDownloadedBytes());
							//对头数据(1kb)进行加密，保存到数据库供续传时验证头数据使用
							try
							{
								//只存储1kb密钥
								byte[] temp=new byte[bytesRead];
								//拷贝数据
								System.arraycopy(buffer, 0, temp, 0, bytesRead);
								// The raw first-chunk bytes are Base64-encoded and then passed
								// through DesCipher.encrypt. The result becomes the download key,
								// which the resume check above requires to be non-empty.
								String key=DesCipher.encrypt(android.util.Base64.encodeToString(temp,android.util.Base64.DEFAULT));
		 						info.setDownloadKey(key);
		 						//更新下载记录的状态
		 						info.setDownloadStatus(CoursewareDownloadRecord.STATUS_DOWNLOADING);
		 						//保存下载头数据
		 						info.updateHead();
		 					}
		 					catch(Exception ex)
		 					{
		 						Log.e("save header",ex.toString(),ex);
		 						bufferedOutputStream.close();
		 						this.cancel(true);
		 					}							
		 					//新下载的头数据填零
		 					for(int i=0;i<bytesRead;i++)
								buffer[i]=0;
							//写入填零后的头数据
		 					bufferedOutputStream.write(buffer, 0, bytesRead);
							//更新已接收的总数据量
							info.addDownloadedBytes(bytesRead);
							//标记接下来需要写入文件了
							headerSaved=true;
							//发布进度信息
							this.publishProgress(info.getDownloadedBytes());
						}
					}
					//数据读完
					bufferedOutputStream.flush();
					bufferedOutputStream.close();
					output.close();
				}
				//下载成功
				success=true;
		} 
		catch (Exception ex) 
		{ 
			// Aborting the request releases its connection before the streams are closed and the
			// task is cancelled.
			if(get!=null)
				get.abort();
			Log.e("CEApplication.DownloadTask", ex.toString());
			try
			{
				if(bufferedOutputStream!=null)
					bufferedOutputStream.close();
				if(output!=null)
					output.close();
			}
			catch(Exception ex2)
			{}
			// Cancelling makes AsyncTask call onCancelled, which deletes the record, instead of
			// onPostExecute.
			this.cancel(true);
		}	
		// Reached on every path that does not return early. Expired connections, and connections
		// idle for more than 10 seconds, are closed.
		client.getConnectionManager().closeExpiredConnections();
		client.getConnectionManager().closeIdleConnections(10, TimeUnit.SECONDS);
		return null;
	}
	/**
	 * Runs on the UI thread after a finish without cancellation. It clears the notification and
	 * app.downloadTask; on success it swaps the .tmp file into place and marks the record
	 * finished; it always reloads the download list.
	 */
	protected void onDownloadDone(String result)
    {
		app.cancelNotification(info.getCoursewareId());
		Log.d(app.logTag,"Download task onPostExecute");
 		app.downloadTask=null;
 		if(!this.isCancelled())
 		{
 			if(success)
 			{
 				// An existing final file is deleted first so the rename can take its path.
 				File file=new File(info.getFilePath());
	 			file.delete();
	 			File tmpFile=new File(info.getFilePath()+".tmp");
	 			tmpFile.renameTo(file);
	 			Toast.makeText(app.getApplicationContext(), course.getCourseName()+"（"+courseware.getCoursewareName()+"）下载完成！\n请到本地课程中查看。", Toast.LENGTH_LONG).show();
	 			info.markFinished();
 			}
 			else
 				Toast.makeText(app.getApplicationContext(), course.getCourseName()+"（"+courseware.getCoursewareName()+"）下载失败！", Toast.LENGTH_LONG).show();
 		}
 		//重新载入下载项目
 		app.reloadDownloads(app.downloadList);
    }
	/**
	 * Runs on the UI thread in place of onPostExecute once the task is cancelled. It deletes the
	 * download record and removes the notification.
	 */
	protected void onCancelled()
	{
		super.onCancelled();
        Toast.makeText(app, R.string.error_downloading_canceled, Toast.LENGTH_SHORT).show();
        info.delete();
        app.cancelNotification(info.getCoursewareId());
        Log.d(app.logTag,"Download task canceld");
	}
	protected void onPreExecute()
	{
	}
	protected void onPostExecute(String result)
	{
		onDownloadDone(result);
	}
	/**
	 * Builds an ongoing notification keyed by courseware id, so each new build replaces the one
	 * for the same courseware; tapping it opens ActivityDownloadManage.
	 */
	protected void showProgress(Long... values)
	{
		if(!this.isCancelled())
		{
			NotificationManager nm=(NotificationManager)app.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification.Builder builder=new Notification.Builder(app.getApplicationContext());
			int progress=0;
			// The percentage is computed in long arithmetic before the int cast: 5,000,000 of
			// 20,000,000 bytes gives 25, and a size of 0 or less leaves it at 0.
			if(info.getFileSize()>0)
				progress=(int)(info.getDownloadedBytes()*100/info.getFileSize());
			// Sizes are shown in units of 1000 bytes, so 5,000,000 of 20,000,000 appears as
			// 5000/20000K.
			builder.setContentTitle(course.getCourseName()+"-"+courseware.getCoursewareName()).setContentText("正在下载..."+info.getDownloadedBytes()/1000+"/"+info.getFileSize()/1000+"K").setProgress(100,progress,false).setOngoing(true).setWhen(startTime).setSmallIcon(R.drawable.brasalia_icon);
			Intent in=new Intent(app.getApplicationContext(),ActivityDownloadManage.class);
			PendingIntent pendingIntent=PendingIntent.getActivity(app.getApplicationContext(),0,in,0);
			builder.setContentIntent(pendingIntent);
			Notification n=builder.build();
			nm.notify(info.getCoursewareId(), n);
		}
	}
	/**
	 * AsyncTask calls this on the UI thread for each publishProgress; the values passed are not
	 * read, because showProgress uses the record's fields instead.
	 */
	protected void onProgressUpdate(Long... values)
	{
		this.showProgress(values);
	}
}
