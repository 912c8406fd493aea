/*
 * Builds ffmpeg-style command lines as strings and runs them through the native wrapper held in
 * the static ffmpeg field: audio extraction, clip cutting, clip concatenation, image slideshow
 * preparation, soundtrack merging and watermark overlay. Every command passes through
 * doFFmpegCode, which splits on single spaces, so input paths containing spaces are renamed to
 * space-free names before a run and renamed back afterwards. Durations come from getRingDuring as
 * millisecond strings and decide how often audio is looped and where output is cut. The deferred
 * merge needs Combine_Video_Audio to store its parameters in static fields before
 * begin_Combine_Video_Audio, getCombineMusic_OutPutFilePath or deltmpFile read them.
 */
package com.zm.ffmpeg;

import android.media.MediaMetadataRetriever;
import android.text.TextUtils;
import android.util.Log;

import com.evletix.originalring.application.MyApp;
import com.evletix.originalring.utils.ErrorLog;
import com.evletix.originalring.utils.Logger;
import com.evletix.originalring.utils.RingApi;
import com.evletix.originalring.utils.RingUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class FFmpegSperate {
	
	
	public static final String VIDU_PATH = RingApi.seperateVideoPath;
	public static final String AUDO_PATH = RingApi.appAacPath;
	/**
	 * Evaluated once at class load, so the timestamp is fixed and every read in the process
	 * returns the same name.
	 */
	public static String new_Mp4_file_name = RingApi.videoDir + "/mp4combine" + System.currentTimeMillis() + ".mp4";
	/**
	 * Shared by all methods; several of them replace it with a fresh instance, and doFFmpegCode
	 * creates one if it is still null.
	 */
	static FFmpegNative ffmpeg;
	
	
	/**
	 * Copies the audio track of fullfilename to AUDO_PATH via doDraw_sound; returns true only when
	 * the source exists and the native call returns 0.
	 */
	public static boolean SperateOperate(String fullfilename){
		boolean ret = false;
		File file = new File(fullfilename);
		if(file.exists()){
			ffmpeg = new FFmpegNative();
			int result = doDraw_sound(fullfilename, AUDO_PATH);
			if(0 == result){
				File f = new File(VIDU_PATH);
				if(f.exists()){
					// VIDU_PATH is removed only after a successful extraction; on failure it is
					// left as it was.
					f.delete();
				}
				Logger.log("ryan", " spare Success");
				ret = true;
			}else{
				Logger.log("ryan", "spare Failed");
			}
		}
		return ret;
	}
		/*
		*sperate audio from the video 
		*/
	public static boolean SperateOperate(String origin_file_path , String oupput_aac_file_path){
		// Same flow as the one-argument form, but the audio goes to a caller-chosen path; a
		// missing source returns false without creating a native instance.
		File file = new File(origin_file_path);
		boolean ret = false;
		if(file.exists()){
			Logger.log("ryan", "begin  SperateOperate");
			ffmpeg = new FFmpegNative();
			int result = doDraw_sound(origin_file_path, oupput_aac_file_path);
			if(0 == result){
				File f = new File(VIDU_PATH);
				if(f.exists()){
					f.delete();
				}
				Logger.log("ryan", " spare Success");
				ret = true;
			}else{
				Logger.log("ryan", "spare Failed");
			}
		}
		return ret;
	}
	
	public static int compoundVideo(List<String> videos, String outputPath) {
		long begin = System.currentTimeMillis();
		File tmp = new File(RingApi.filesDir);
		if (!tmp.exists()) {
			Logger.log("XRF", "create dir " + RingApi.filesDir);
			tmp.mkdirs();
		}
		
		// The list path is plain concatenation, so RingApi.filesDir must end with a separator; the
		// same string is rebuilt in the command below and both must match. The old file is removed
		// first because print appends.
		File file_list_txt = new File(RingApi.filesDir+"list.txt");
		if(file_list_txt.exists()){
			file_list_txt.delete();
		}

		// 先将视频文件列表写入文件，然后再组织命令行
		String str_write_file = "";
		for (String v : videos) {
			// One "file '<path>'" line per clip, e.g. [a.mp4, b.mp4] gives two lines; these paths
			// live in the list file, so only the list path and outputPath go through the space
			// split.
			str_write_file += "file '" + v + "'\n";
		}
		print(file_list_txt.getPath(), str_write_file);

		// -safe 0 lets the list hold absolute paths, and -c copy joins streams without
		// re-encoding, so the clips need matching codecs.
		String cmd = "ffmpeg -f concat -safe 0 -i " + RingApi.filesDir + "list.txt -c copy "+ outputPath;
		Logger.log("XRF", "compoundVideo...cmd:" + cmd);
		int ret = doFFmpegCode(cmd);
		long end = System.currentTimeMillis();
		Logger.log("XRF", "need:" + ((float) (end - begin)) / 1000);
		
		// The list is removed whatever the native code was, and the success log below runs even
		// when ret is non-zero.
		if(file_list_txt.exists()){
			file_list_txt.delete();
		}
		Logger.log("ryan" , " combine video Ok");
		return ret;
	}
	
	/**
	 * Appends msg to the file (FileWriter in append mode creates it if absent); an IOException is
	 * printed and both streams closed quietly, nothing is thrown.
	 */
	public static void print(String name,String msg){
		FileWriter writer = null;
		BufferedWriter bw = null;
		try {
			writer = new FileWriter(name, true);
			// 将缓冲对文件的输出
			bw = new BufferedWriter(writer);
			// 写入文件
			bw.write(msg);
			// 刷新该流的缓冲
			bw.flush();
			// 关闭流
			bw.close();
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
			try {
				if (bw != null) {
					bw.close();
				}
				if (writer != null) {
					writer.close();
				}
			} catch (IOException e2) {
				// do nothing
			}
		}
	}


	/**
	 * videoPath 必须为完全路径!!
	 * @param videoPath 源视频路径
	 * @param outFile 输出文件路径
	 * @param from 起始时间
	 * @param during 时长
	 * @return ffmpeg 返回码，视频文件不存在时为 -1
	 */
	public static int cutVideo(String videoPath,String outFile, String from, String during) {
		//create outFile dir
		File outFileDir = new File(outFile).getParentFile();
		// outFile must include a directory part, since its parent directory is created here.
		if(!outFileDir.exists()){
			outFileDir.mkdirs();
		}
		//create files dir
		File filesDir = new File(RingApi.filesDir);
		if(!filesDir.exists()){
			filesDir.mkdirs();
		}
		
		long begin = System.currentTimeMillis();
		File file = new File(videoPath);
		int ret = -1;
		// A missing source only shows a toast; ret stays -1 and no command runs.
		if(!file.exists()){
			RingUtils.showToast(MyApp.getAppContext(), "\u89c6\u9891\u6587\u4ef6\u4e0d\u5b58\u5728!");
		}else{
			//判断文件名称是否包含空格,ffmpeg不接受带空格的文件名称
			if(videoPath.contains(" ")){
				// The source file has the space-free name until the cut is done.
				File tempFile = new File(videoPath.replaceAll(" ", ""));
				// Removes every space in the path, e.g. "/sdcard/my clip.mp4" becomes
				// "/sdcard/myclip.mp4"; file still holds the original name so it can be restored
				// at the end.
				videoPath = videoPath.replaceAll(" ", "");
				file.renameTo(tempFile);
			}
			
			//获取视频文件类型
			String array[] = videoPath.split("\\.");
			// The type is the text after the last dot, e.g. "clip.MOV" gives "MOV", compared
			// case-insensitively below.
			String filetype = array[array.length-1];
			//若mp4文件，则直接生成
			if("MP4".equals(filetype.toUpperCase())){
				Logger.log("XRF", "mp4\u6587\u4ef6\uff1a"+videoPath);
				// Stream copy without re-encoding; from and during are inserted verbatim, so they
				// must be ffmpeg time values without spaces.
				String cmd = "ffmpeg -y -ss "+from+" -i "+videoPath+" -t "+during+" -acodec copy -vcodec copy "+outFile;
				Logger.log("XRF", "cutVideo cmd:"+cmd);
				ret = doFFmpegCode(cmd);
				Logger.log("XRF", "mp4 file ret:"+ret);
				long end = System.currentTimeMillis();
				Logger.log("XRF", "mp4 file need:"+((float)(end-begin))/1000);
			}else{//若非mp4文件，则先剪切，然后转码
				Logger.log("XRF", "\u975emp4\u6587\u4ef6\uff1a"+videoPath);
				//中间名称
				String filetypeString = array[array.length-1].toLowerCase();
				// A fixed intermediate name keeping the source extension; -y lets each call
				// overwrite the previous temp file.
				String temp =  RingApi.filesDir+"temp."+ filetypeString;
				String cmd1 = "ffmpeg -y -ss "+from+" -i "+videoPath+" -t "+during+" -acodec copy -vcodec copy "+temp;
				Logger.log("XRF", "cutVideo cmd:"+cmd1);
				ret = doFFmpegCode(cmd1);
				Logger.log("XRF", "not mp4 file cut ret:"+ret);
				
				// Re-encodes to H.264 at 25 fps and 800k with stereo 44.1 kHz MP3 audio at 128k;
				// ret is overwritten, so the returned code reflects only this transcode step.
				String cmd2 = "ffmpeg -y -i "+temp+" -r 25 -b:v 800k -vcodec libx264 -b:a 128k -ac 2 -ar 44100 -acodec libmp3lame "+outFile;
				ret = doFFmpegCode(cmd2);
				//删除剪切出来的文件
				File f = new File(temp);
				if(f.exists()){
					boolean flag = f.delete();
					Logger.log("XRF", "\u5220\u9664\u4e2d\u95f4\u6587\u4ef6"+temp+":"+flag);
				}
				Logger.log("XRF", "not mp4 file excode ret:"+ret);
				long end = System.currentTimeMillis();
				Logger.log("XRF", "not mp4 file need:"+((float)(end-begin))/1000);
			}
			//将文件名称的空格替换回来
			if(file.getPath().contains(" ")){
				new File(videoPath).renameTo(file);
			}
		}
		return ret;
	}
	
	
	
	/**
	 * Returns the code of avcodec_concat_img; the argument array is the music path, then
	 * image_dir/audio.mp4, then one converted image per input, so its length is input count plus
	 * two.
	 */
	public static int doConcat_img(List<String> inPut_image_path_list , String music , String image_dir) {
		long begin = System.currentTimeMillis();
		int listCount = inPut_image_path_list.size();
		Log.e("now", "arrLength = " + listCount);
		List<String> imgList = new ArrayList<String>();
		imgList.add(music);
		imgList.add(image_dir+"/audio.mp4");
		for (int i = 0; i < listCount; i++) {
			String s = image_dir+"/img-" + i + ".jpg";
			// Each image becomes a 480x480 frame: a 20x20 copy, blurred by the negative unsharp
			// amounts and scaled to 480x480, serves as background, and the original scaled to
			// height 480 is centred on it. A 480x640 portrait becomes 360x480 placed at x=60; a
			// 640x480 landscape sits at x=-80, cropping its sides.
			String args = "ffmpeg -y -i "+inPut_image_path_list.get(i)+" -vf split[a][b];[a]scale=20:20,unsharp=13:13:-2:13:13:-2,scale=480:480[1];[b]scale=-1:480[2];[1][2]overlay=(W-w)/2:(H-h)/2 "+s;
			// Conversion return codes are ignored; a failed image still has its path added to the
			// list.
			doFFmpegCode(args);
			imgList.add(s);
		}

		String[] resArr = new String[0];
		int ret = ffmpeg.avcodec_concat_img(imgList.toArray(resArr).length,
				imgList.toArray(resArr));
		
		
		//delete img files
		String[] vdoList = imgList.toArray(resArr);
		// Starts at index 1 so the music file is kept, while audio.mp4 and every img-N.jpg are
		// deleted.
		for(int i=1;i<vdoList.length;i++){
			File f = new File(vdoList[i]);
			if(f.exists()){
				f.delete();
			}
		}
		imgList.clear();
		long end = System.currentTimeMillis();
		Logger.log("XRF", "need:" + ((float) (end - begin)) / 1000);
		Logger.log("XRF", "ret:" + ret);
		return ret;

	}

	
		
	
	/**
	 * Parameters stored by Combine_Video_Audio and read later by begin_Combine_Video_Audio,
	 * getCombineMusic_OutPutFilePath and deltmpFile.
	 */
	public static String audFile;
	public static String mediaFile;
	public static String tmpPath;
	public static String outFile;
	public static boolean isConcat = false;
	/**
	 * Only records the arguments; no command runs until begin_Combine_Video_Audio is called.
	 */
	public static void Combine_Video_Audio(String audFile, String mediaFile,String tmpPath,String outFile,boolean isConcat){
		FFmpegSperate.audFile = audFile;
		FFmpegSperate.mediaFile = mediaFile;
		FFmpegSperate.tmpPath = tmpPath;
		FFmpegSperate.outFile = outFile;
		FFmpegSperate.isConcat = isConcat;
	}
	
	
	/**
	 * Reads the stored fields, so Combine_Video_Audio must run first; any exception, including one
	 * from a null field, is caught and logged.
	 */
	public static void begin_Combine_Video_Audio(){
		ffmpeg = new FFmpegNative();
		try {
			Logger.log("ryan", "audFile " + audFile);
			Logger.log("ryan", "mediaFile " + mediaFile);
			Logger.log("ryan", "tmpPath " + tmpPath);
			Logger.log("ryan", "outFile " + outFile);
			Logger.log("ryan", "isConcat_int " + isConcat);
			
			

			Logger.log("XRF", "audFile " + audFile);
			Logger.log("XRF", "mediaFile " + mediaFile);
			Logger.log("XRF", "tmpPath " + tmpPath);
			Logger.log("XRF", "outFile " + outFile);
			Logger.log("XRF", "isConcat_int " + isConcat);

			Logger.log("XRF", "audFile.length:" + getRingDuring(FFmpegSperate.audFile));
			Logger.log("XRF", "mediaFile.length:" + getRingDuring(mediaFile));


			//判断文件名称是否包含空格
			String temp_mediaFile = mediaFile;
			String cmdmpath = mediaFile;
			boolean mediaFileExistSpace = false;
			File file_mediaFileExistSpace = new File(mediaFile);
			// The media file is renamed to its space-free path and flagged so the name can be
			// restored after the merge.
			if(mediaFile.contains(" ")){
				File tempFile = new File(mediaFile.replaceAll(" ", ""));
				cmdmpath = mediaFile.replaceAll(" ", "");
				file_mediaFileExistSpace.renameTo(tempFile);
				mediaFileExistSpace = true;
			}
			
			String temp_audFile = FFmpegSperate.audFile;
			String cmdapath = FFmpegSperate.audFile;
			boolean audFileExistSpace = false;
			File file_audFileExistSpace = new File(FFmpegSperate.audFile);
			if(FFmpegSperate.audFile.contains(" ")){
				File tempFile = new File(FFmpegSperate.audFile.replaceAll(" ", ""));
				cmdapath = FFmpegSperate.audFile.replaceAll(" ", "");
				file_audFileExistSpace.renameTo(tempFile);
				audFileExistSpace = true;
			}
			
			
			int isConcat_int;
			if (isConcat) {
				isConcat_int = 1;
			} else {
				isConcat_int = 0;
			}
			// The merge's return code is ignored; the result shows only through the output
			// duration logged below.
			doMerge_aus(cmdapath, cmdmpath, tmpPath, outFile, isConcat_int);
					
			Logger.log("XRF", "cmdapath:" + cmdapath);
			Logger.log("XRF", "cmdmpath:" + cmdmpath);
			Logger.log("XRF", "tmpPath:" + tmpPath);
			Logger.log("XRF", "outFile:" + outFile);
			Logger.log("XRF", "isConcat_int:" + isConcat_int);
			Logger.log("XRF", "outFile.length:" + getRingDuring(outFile));
			
			//将文件名称的空格替换回来
			if(mediaFileExistSpace){
				new File(cmdmpath).renameTo(new File(temp_mediaFile));
			}
			if(audFileExistSpace){
				new File(cmdapath).renameTo(new File(temp_audFile));
			}
			
		} catch (Exception e) {
			Logger.log("ryan", " e " + e);
		}
	}
	
	public static Long Video_during;
	public static Long Audio_during;
	
	/**
	 * Runs at once without touching the stored fields: stale intermediate and output files are
	 * deleted, then doMerge_aus_temp uses RingApi.recordAudioCombinePath as its intermediate MP3.
	 */
	public static void Combine_Video_Audio_Now(String audFile, String mediaFile,String tmpPath,String outFile,boolean isConcat){
		Logger.log("ryan", "Combine_Video_Audio_Now ");
		ffmpeg = new FFmpegNative();
		try {
			Logger.log("ryan", "audFile " + audFile);
			Logger.log("ryan", "mediaFile " + mediaFile);
			Logger.log("ryan", "tmpPath " + tmpPath);
			Logger.log("ryan", "outFile " + outFile);
			Logger.log("ryan", "isConcat_int " + isConcat);
			String recordAudioCombinePath = RingApi.recordAudioCombinePath;
			File f = new File(recordAudioCombinePath);
			if(f.exists()){
				f.delete();
			}
			File file = new File(outFile);
			if(file.exists()){
				file.delete();
			}
			
			doMerge_aus_temp(audFile,mediaFile,recordAudioCombinePath,outFile);
			
		} catch (Exception e) {
			Logger.log("ryan", " eee " + e);
		}
	}

	/**
	 * Returns the outFile last stored by Combine_Video_Audio, or null before any call.
	 */
	public static String getCombineMusic_OutPutFilePath() {
		return outFile;
	}
	
	/**
	 * Deletes the media and audio inputs named by the stored fields, so the merge must be
	 * finished; null or empty paths are skipped.
	 */
	public static void deltmpFile(){
		String path = mediaFile;
		if(!TextUtils.isEmpty(path)){
			File file = new File(path);
			if(file.exists()){
				Logger.log("GB", "DEL mediaFile_:"+path);
				file.delete();
			}
		}
		
		path = audFile;
		if(!TextUtils.isEmpty(path)){
			File file = new File(path);
			if(file.exists()){
				Logger.log("GB", "DEL audFile_:"+path);
				file.delete();
			}
		}
	}
	
	public static int doMerge_aus_temp(String apath, String mpath,
			String audio, String outFile){
		//调用ffmpeg合并视频和音频
		doFFmpegCode("ffmpeg -y -i " +apath+" -f mp3 -acodec libmp3lame -y "+audio);
		// Cuts to the video length in whole seconds, e.g. 12,800 ms gives -t 12; all three files
		// are deleted afterwards whatever the result.
		int ret = doFFmpegCode("ffmpeg -y -ss 0 -t "
			+ (Long.parseLong(getRingDuring(mpath)) / 1000) + " -i "
			+ audio + " -i " + mpath
			+ " -vcodec copy -acodec copy "
			+ outFile);
			
		//删除中间生成文件
		File f = new File(mpath);
		if(f.exists()){
			f.delete();
		}
		f = new File(apath);
		if(f.exists()){
			f.delete();
		}
		f = new File(audio);
		if(f.exists()){
			f.delete();
		}
		Logger.log("ryan", "result " + ret);
		return ret;
	}

	public static int doMerge_aus(String apath, String mpath, String tmp,
			String outFile, int isConcat_int) {
		long mp3_during = Long.parseLong(getRingDuring(apath));
		long media_during = Long.parseLong(getRingDuring(mpath));
		Log.e("doMerge_aus", "mp3[" + mp3_during + "],media[" + media_during + "]");
		Log.e("XRF", "mp3[" + mp3_during + "],media[" + media_during + "]");
		// getRandoFileName is seeded by the current millisecond, so these calls may return the
		// same stem; the different suffixes (source extension, "1.mp3", ".txt") keep the three
		// paths distinct.
		String conAudio = tmp + "/" + getRandoFileName() + apath.substring(apath.lastIndexOf("."));
		String conMix = tmp + "/" + getRandoFileName() + "1.mp3";
		String list = tmp + "/" + getRandoFileName() + ".txt";
		Logger.log("ryan", "MP3_duration_:" + mp3_during);
		
		final float RING_minDuring_ = 70;
		//如果mp3时长是0，那么宁可超了，也不要因为除数为0导致系统错误。
		long rand_num = (media_during/(0 == mp3_during ? (int)RING_minDuring_*1000 : mp3_during));
		Log.i("doMerge_aus","need rand_num = "+rand_num);
		File f = null;
		if (rand_num>0) {
			String content = "";
			for (int i = 0; i < rand_num + 1; i++) {
				// Entries are unquoted, so apath must be free of spaces and quotes;
				// begin_Combine_Video_Audio passes the space-free name.
				content += "file " + apath + "\n";
			}
			f = new File(list);
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(f);
				fos.write(content.getBytes());
				fos.close();
			} catch (FileNotFoundException e) {
				Log.e("ryan", "can't create FileOutputStream");
				return -1;
			} catch (IOException e) {
				Log.e("ryan", "e " + e);
				e.printStackTrace();
				return -1;
			} 
			
			String cmd = "ffmpeg -f concat -safe 0 -i " + list + " -c copy " + conAudio;
			int result = doFFmpegCode(cmd);
			// On failure the list and any partial output are removed and apath keeps the unlooped
			// source.
			if (result != 0) {
				if (f.exists()) {
					f.delete();
				}
				f = new File(conAudio);
				if (f.exists()) {
					f.delete();
				}
			}
			if (result == 0)
				apath = conAudio;
		}
		// Mixes the video's own audio with the new track: the original audio is copied to a
		// temporary AAC, and amix with duration=first makes the mix as long as that original
		// track.
		if(isConcat_int == 1){
			String tmpAac = tmp + "/" + getRandoFileName() + ".aac";
			doFFmpegCode("ffmpeg -i "  + mpath
					 + " -vn -acodec copy "
					+ tmpAac);
			doFFmpegCode("ffmpeg -i " + tmpAac + " -i " + apath + " -filter_complex amix=inputs=2:duration=first:dropout_transition=0 " + conMix);
			File aacFile = new File(tmpAac);
			if (aacFile.exists()) {
				aacFile.delete();
			}
			apath = conMix;
		}

		// Takes the first audio stream of the first input and the first video stream of the
		// second, copies both, and cuts to whole seconds of media duration, e.g. 95,600 ms gives
		// 95 s.
		int ret = doFFmpegCode("ffmpeg -y -ss 0 -t "
				+ (media_during / 1000) + " -i "
				+ apath + " -i " + mpath
				+ " -map 0:a:0 -map 1:v:0 -vcodec copy -acodec copy "
				+ outFile);
		
		// f is non-null only when the loop list was written above.
		if(null != f && f.exists())
			f.delete();
		
		f = new File(conAudio);
		if (f.exists()) {
			f.delete();
		}
		f = new File(conMix);
		if (f.exists()) {
			f.delete();
		}
		Log.e("ryan", "result " + ret);
		return ret;
	}
	
	
	/**
	 * Appends five random numbers from 0 to 99 to "tmp", so the length varies; the seed is the
	 * current time in milliseconds.
	 */
	public static String getRandoFileName() {
		String string = "tmp";
		Random random = new Random(System.currentTimeMillis());
		for (int i = 0; i < 5; i++) {
			string += random.nextInt(100);
		}
		return string;
	}

	/**
	 * An empty command returns -1; otherwise "ffmpeg" stays as the first argument, and
	 * String.split drops trailing empty strings, so a trailing space adds nothing.
	 */
	public static int doFFmpegCode(String cmd) {
		if (cmd.length() == 0) {
			return -1;
		}
		String[] args = cmd.split(" ");
		Integer argc = args.length;
		if (ffmpeg == null) {
			ffmpeg = new FFmpegNative();
		}
		return ffmpeg.zm_audcoder(argc, args);
	}

	public static int doDraw_sound(String input, String output) {
		// -vn drops video and the audio stream is copied unchanged, so the output container must
		// suit the source codec; -y overwrites an existing output.
		String cmd = String
				.format("ffmpeg -y -i %s -vn -acodec copy %s ",
						input,output);
		return doFFmpegCode(cmd);
	}
	
	
	/**
	 * 获取铃声的时长
	 * 
	 * @param ringPath
	 *            铃声或视频路径
	 * @return 视频时长(毫秒)
	 */
	public static String getRingDuring(String ringPath) {
		// Returns milliseconds as a string, or "0" for a null path, any exception or missing
		// metadata; callers rely on that default for Long.parseLong.
		MediaMetadataRetriever mmr = new MediaMetadataRetriever();
		HashMap<String, String> headers = null;
		String duration = null;

		try {
			if (ringPath != null) {
				if (headers == null) {
					headers = new HashMap<String, String>();
					headers.put(
							"User-Agent",
							"Mozilla/5.0 (Linux; U; Android 4.4.2; zh-CN; MW-KW-001 Build/JRO03C) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 UCBrowser/1.0.0.001 U4/0.8.0 Mobile Safari/533.1");

				}
				mmr.setDataSource(ringPath, headers);
			}
			duration = mmr
					.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
		} catch (Exception ex) {
			// 读取失败时按时长 0 处理
		} finally {
			try { mmr.release(); } catch (Exception e) { }
		}
		if (null == duration || duration.equals("null")) {
			duration = "0";
		}
		return duration;
	}
	
	
	/**
	 * 视频添加水印
	 * 
	 * @param watermarkVideoPath
	 *            水印视频路径
	 * @param originVideoPath
	 *            原始视频路径
	 * @param generateFile
	 *            生成文件的全路径
	 * @return ffmpeg 返回码，参数非法时为 -1
	 */
	public static int addWaterMark(String watermarkVideoPath,
			String originVideoPath, String generateFile) {
		// Both inputs must pass RingUtils.isFileReadable and the output path must be non-empty,
		// otherwise -1 is returned after logging. overlay=W-w:10 puts the watermark flush with the
		// right edge, 10 pixels from the top.
		if (RingUtils.isFileReadable(watermarkVideoPath)
				&& RingUtils.isFileReadable(originVideoPath)) {
			if (!TextUtils.isEmpty(generateFile)) {
				// ffmpeg -i test.mp4 -i logo1.mp4 -filter_complex
				// overlay=W-w:10 -c:a copy -c:s copy 2.mp4
				String cmd = String
						.format("ffmpeg -i %s -i %s -filter_complex overlay=W-w:10 -c:a copy -c:s copy %s",
								originVideoPath, watermarkVideoPath,
								generateFile);
				ErrorLog.log("GB_FF_AWM", "method_addWaterMark_cmd_:" + cmd);
				return doFFmpegCode(cmd);
			} else {
				ErrorLog.log("GB_FF_AWM", "method_addWaterMark params illegal");
			}
		} else {
			ErrorLog.log("GB_FF_AWM", "method_addWaterMark params file illegal");
		}
		return -1;
	}


	
}
