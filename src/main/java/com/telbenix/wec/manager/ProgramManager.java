/*
 * Tracks program downloads in two places. A finished download is a file in the program directory,
 * named from the program's URL by DownloadService. Queued programs are ids kept as a JSONArray in
 * ACache under DOWNLOAD_QUEUE_KEY. Each queue method reads the whole array, changes it and writes
 * it back.
 */
package com.telbenix.wec.manager;

import com.telbenix.wec.app.Constant;
import com.telbenix.wec.entity.cxobject.CXProgram;
import com.telbenix.wec.service.DownloadService;
import com.telbenix.wec.utils.ACache;

import java.io.File;

import org.json.JSONArray;

/**
 * @desc 节目相关的管理
 */
public class ProgramManager {
	public static final String PROGRAM_DIRECTORY = Constant.Path.PROGRAM_DIRECTORY;
	public static final String DOWNLOAD_QUEUE_KEY = "Android-Cache-Download-Queue";

	/**
	 * 根据url判断本地是否有此节目的已下载文件
	 */
	public static boolean isDownloaded(CXProgram program){
		// Only a regular file counts, so a directory with the same name gives false.
		File programFile = new File(PROGRAM_DIRECTORY + File.separator + DownloadService.getFileName(program.getUrl()));
		if(programFile.exists() && programFile.isFile()){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * 判断是否在下载队列里
	 */
	public static boolean isContainInQueue(CXProgram program){
		JSONArray queue = ACache.getInstance().getAsJSONArray(DOWNLOAD_QUEUE_KEY);
		return isContains(queue, program.get_id());
	}
	
	/**
	 * 加入下载列表
	 */
	public static void addToQueue(CXProgram program){
		JSONArray queue = ACache.getInstance().getAsJSONArray(DOWNLOAD_QUEUE_KEY);
		if(queue == null){
			queue = new JSONArray();
		}
		// There is no duplicate check, so adding the same id twice stores it twice.
		queue.put(program.get_id());
		ACache.getInstance().put(DOWNLOAD_QUEUE_KEY, queue);
	}
	
	/**
	 * 移除下载列表中的节目
	 */
	public static void removeFromQueue(CXProgram program){
		JSONArray queue = ACache.getInstance().getAsJSONArray(DOWNLOAD_QUEUE_KEY);
		if(queue != null){
			// Copies every entry except those equal to the id, so all duplicates are removed at
			// once. A missing queue is left absent rather than created.
			JSONArray deletedQueue = new JSONArray();
			for(int i = 0; i < queue.length(); i++){
				if(!program.get_id().equals(queue.optString(i))){
					deletedQueue.put(queue.optString(i));
				}
			}
			ACache.getInstance().put(DOWNLOAD_QUEUE_KEY, deletedQueue);
		}
	}
	
	/**
	 * 判断JSONArray中是否含有某个值
	 */
	private static boolean isContains(JSONArray array, Object object){
		// A null array or value gives false, so a program counts as not queued when the queue has
		// never been stored.
		if(array != null && object != null){
			for(int i = 0; i < array.length(); i++){
				if(object.equals(array.opt(i))){
					return true;
				}
			}
		}
		return false;
	}
}
