/*
 * Downloads one file over HTTP with several threads into the app cache directory and can resume
 * after a pause or error. download() reads the length, posts it (what 0), preallocates the file
 * and starts threadcount DownloadThreads, each owning one contiguous byte range. Each thread
 * records its byte count in a shared cache file "info", adds to finish and posts progress (what
 * 1). The thread that sees finish reach length posts the saved path (what 3). Errors post what 2.
 * pause() sets a flag that threads check after each chunk, and a later download() call resumes
 * from info.
 */
package com.jallenor.driverclient.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class Downloader {
	private String name;//文件名字
	private int length;//代表原文件 长度
	/**
	 * Shared total across threads; changed only inside the DownloadThread.class lock.
	 */
	private int finish=0;//原文件下载长度
	/**
	 * Volatile because pause() runs on the caller's thread while the download threads poll it.
	 */
	private volatile boolean isPause;//是否暂停
	private String filepath;//原文件路径
	private Handler handler;
	private Context context; 
	public Downloader(Handler handler,Context context) {
		this.handler = handler;
		this.context = context;
	}
	
	
	
	//暂停方法设计
	public void pause(){
		isPause = true;
	}


	/**
	 * 开始下载方法
	 * @throws Exception 
	 */
	public void download(String path,int threadcount) throws Exception{
		isPause = false;//继续下载时清除暂停
		finish = 0;//已下载长度由各线程从info中重新累加
		URL url = new URL(path);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(3000);
		// Any status other than 200 skips the download and posts what 2.
		if(conn.getResponseCode()==200){//判断文件是否存在
		//	1.得到原文件 长度=服务器得到原文件长度
			length = conn.getContentLength();
			//将原文件 长度通过handler发送给主线程
			Message msg = new Message();
			msg.what=0;
			msg.getData().putInt("length", length);//消息内容包装
			handler.sendMessage(msg);
		//	2.本地创建同样大小的文件
			//0. 计算平均长度
			int partLen ;
			// Rounds up. For length 10 and 3 threads, partLen is 4, giving slices 0–3, 4–7 and
			// 8–9, with the last clamped in run().
			if(length%threadcount==0)//整除
				partLen = length/threadcount;
			else
				partLen = length/threadcount+1;
			//1. 得到文件名字
			name = path.substring(path.lastIndexOf("/")+1);//得到文件的名字
			System.out.println("filename----:"+name);
			//2. 进行本地文件创建
			NSharedPreferences.getInstance(context);
			File dir = context.getCacheDir();//Param---包名--cache
			if(!dir.exists()){
				dir.mkdirs();
			}
			File file = new File(dir,name);
			filepath = file.getAbsolutePath();
			//进行文件携带长度的内容(对新建的文件进行扩容--临时储存空间)
			RandomAccessFile raf = new RandomAccessFile(file,"rwd");
			// Preallocated so every thread can seek to its own offset and write independently.
			raf.setLength(length);//设置长度 ---跟服务器一样
			raf.close();
			
			//自定义线程进行资源重复下载
			for(int i=0;i<threadcount;i++){
				new DownloadThread(path,file,partLen,i).start();
			}
		}else{//服务器出错
			Message msg = new Message();
			msg.what=2;
			handler.sendMessage(msg);
		}
		
	}
	
	
	
	/**
	 * 自定义线程类，进行资源下载，每个线程负责一部分资源的下载
	 *
	 */
	private class DownloadThread extends Thread{
		private String path;//下载文件的地址
		private File file;//存储文件
		private int partLen;//每个线程负责下载的长度
		private int thId;//第几个线程
		
		public DownloadThread(String path,File file,int partLen,int thId){
			this.path = path;
			this.file = file;
			this.partLen = partLen;
			this.thId = thId;
		}
		/*
		 * 1. 得到当前线程的下载范围
		 * 2. 得到info中纪录的下载长度
		 * 3. 设置请求头RANGE
		 * 4. path,conn
		 * 5. 得到响应页面数据流
		 * 6. 把流中的数据拷贝到file
		 * 7. 关闭资源
		 */
		@Override
		public void run() {
			//当前线程下载范围
			int start = thId * partLen;
			// Clamped to length − 1 so the last, shorter slice stops at the end of the file.
			int end = Math.min(thId *partLen + partLen, length) -1;
			try {
				//info记取下载长度
				int thFinish =0;//记录已下载长度
				// Layout: one int per thread at offset thId*4, holding the bytes that thread has
				// written. Resuming therefore needs the same path and threadcount as the run that
				// wrote it.
				File infoFile = new File(context.getCacheDir(),"info");
				if(infoFile.exists()){
					RandomAccessFile infoRaf = new RandomAccessFile(infoFile,"rwd");
					// For example, thread 2 reads its count from bytes 8–11.
					infoRaf.seek(thId * 4);//预备下载长度移动指针
					thFinish = infoRaf.readInt();//读取数据
					infoRaf.close();
					//可以把读取到的数据当做是开始位置
					start +=thFinish;
					//表文件的 已下载完成的数据量总和  每个线程加一次
					synchronized (DownloadThread.class) {
						// Resumed bytes are counted so that finish can still reach length.
						finish +=thFinish;
					}
				}
				// This slice is already complete, so no request is made.
				if(start > end)//本线程部分已下载完
					return;
				URL url = new URL(path);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(3000);
				//设置请求头 -范围响应
				conn.setRequestProperty("Range", "bytes="+start+"-"+end);
				System.out.println(thId+": "+start+"-"+end);
				//下载得到的数据流
				InputStream in = conn.getInputStream();
				//流拷贝--转移数据
				RandomAccessFile raf = new RandomAccessFile(file,"rwd");
				raf.seek(start);//向文件中预加载 下载长度
				byte[] buffer = new byte[1024*10];//10K
				int len = -1;
				while((len=in.read(buffer))!=-1){
					// After each chunk, under the class lock, the thread rewrites its info slot
					// and adds to finish. The lock stops threads from interleaving writes to the
					// shared info file and the total.
					raf.write(buffer, 0, len);
					//info当前线程已下载长度纪录
					thFinish += len;
					//同步调取RandomAccessFile 写值操作  
					synchronized (DownloadThread.class) {
						//写值前  定位文件
						RandomAccessFile infoRaf = new RandomAccessFile(infoFile,"rwd");
						//移动指针
						infoRaf.seek(thId * 4);
						//执行写
						infoRaf.writeInt(thFinish);
						infoRaf.close();
						//文件整体下载量的叠加
						finish +=len;
						//将正在下载的百分比数据通过handler发送给主线程
						Message msg = new Message();
						msg.what=1;
						msg.getData().putInt("finish", finish);
						handler.sendMessage(msg);
					}
					// Checked only after a chunk is written and recorded, so up to one 10K buffer
					// more lands before the thread stops. The info file keeps progress for the
					// next download().
					if(isPause){  //是否暂停，若为是，则关闭资源并结束
						in.close();
						raf.close();
						return;
					}
				}
				//关闭资源
				in.close();
				raf.close();
				//判断文件是否下载完成
				if(finish == length){//下载完成--删除info
					// Removing info makes the next download start from zero. The what 3 message
					// carries the file path in obj.
					infoFile.delete();
					Message msg = new Message();
					msg.what=3;//下载完毕
					msg.obj = filepath;
					handler.sendMessage(msg);
				}
			} catch (IOException e) {
				// The info file keeps what was recorded, so a later download() resumes from there.
				e.printStackTrace();
				Message msg = new Message();
				msg.what=2;//下载出错
				handler.sendMessage(msg);
			}
		}
	}
}
