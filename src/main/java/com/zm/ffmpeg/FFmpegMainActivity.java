/*
 * Runs FFmpeg jobs by building command lines as plain strings and handing them, split on spaces,
 * to a native routine through doFFmpegCode. doMerge_aus is the main pipeline: it reads both
 * durations with getRingDuring, repeats the audio through a concat list until it covers the video,
 * can mix in the video's own audio track, then muxes audio and video with stream copy. Temporary
 * files get names from getRandoFileName under the given cache directory, and the method deletes
 * them before it returns. Fixed input and output paths hang off the external storage root.
 */
package com.zm.ffmpeg;

import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Random;

/**
 * FFmpegNDK command  功能集合类
 */

public class FFmpegMainActivity extends AppCompatActivity {
    TextView tv;
    FFmpegNative ffmpeg = new FFmpegNative();

    public static final String SDCARD_ROOT = Environment
            .getExternalStorageDirectory().getPath();
    public static final String MY_SDCARD_ROOT = SDCARD_ROOT+"/evletix.originalring";
    public static final String MEDIA_PATH =  MY_SDCARD_ROOT+"/aaa.mp4";
    public static final String VIDU_PATH = MY_SDCARD_ROOT+"/vidtest.h264";
    public static final String AUDO_PATH = MY_SDCARD_ROOT+"/outmerg.aac";
    public static final String IMG_PATH = MY_SDCARD_ROOT +"/logo.png";
    public static final String OUT_IMG_PATH = MY_SDCARD_ROOT +"/imgmerg.avi";
    public static final String OUT_AUDO_PATH = MY_SDCARD_ROOT +"/outmerg.mp4";
    public static final String TMP_IMG_PATH = MY_SDCARD_ROOT +"/tmp.h264";

    public static final String IN_MP_PATH = MY_SDCARD_ROOT +"/74.mp3";
    public static final String IN_IMG_PATH = MY_SDCARD_ROOT +"/11.png";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    protected int doDraw_sound(String audo_path, String out_audo_path){
       // -vn drops the video and -acodec copy writes the audio stream without re-encoding, so the
       // output holds the source's audio track as it is.
       return doFFmpegCode("ffmpeg -i "+audo_path + " -vn -acodec copy " +out_audo_path);
    }

       protected int doMerge_aus(String audo_path, String media_path, String tmp_cache_path, String out_audo_path,int status) {
           int ret = -1;
           File concat_list_file = null;
           // Durations are in milliseconds; getRingDuring gives "0" when it can't read one.
           long mp3_during = Long.parseLong(getRingDuring(audo_path));
           long media_during = Long.parseLong(getRingDuring(media_path));
           Log.i("doMerge_aus", "mp3[" + mp3_during + "],media[" + media_during + "]");
           // Names made in the same millisecond share one stem, so only the ".mp3", "1.mp3" and
           // ".txt" suffixes keep these three paths apart.
           String tmp_mp3_path = tmp_cache_path + "/" + getRandoFileName() + ".mp3";
           String tmp_mp3_tmp = tmp_cache_path + "/" + getRandoFileName() + "1.mp3";
           String concat_list_path = tmp_cache_path + '/' + getRandoFileName() + ".txt";
           // This is integer division: media 25000 ms and audio 10000 ms give 2. An unknown (zero)
           // audio duration counts as 70000 ms, as FFmpegSperate counts it.
           long rand_num = ((media_during) / (0 == mp3_during ? 70 * 1000 : mp3_during));

           Log.i("doMerge_aus", "need rand_num = " + rand_num);
           // When the video is shorter than the audio, rand_num is 0, so no list is written and
           // the original audio goes straight to the final mux, where -t trims it.
           if (rand_num > 0) {
               String writer_str = "";

               // repeat the audio enough times to cover the media duration
               for (long i = 0; i <= rand_num; ++i) {
                   writer_str += "file " + audo_path + "\n";
               }
               concat_list_file = new File(concat_list_path);
               FileOutputStream file_output_stream = null;
               try {
                   file_output_stream = new FileOutputStream(concat_list_file);
                   file_output_stream.write(writer_str.getBytes());
                   file_output_stream.close();
               } catch (FileNotFoundException ex) {
                   Log.e("FileNotFoundException", "can't create FileOutputStream");
                   return ret;
               } catch (IOException e) {
                   e.printStackTrace();
                   return ret;
               }

               // -safe 0 lets the concat demuxer accept absolute paths in the list. On failure the
               // list and any partial output are removed, and audo_path keeps the single original
               // track.
               if (doFFmpegCode("ffmpeg -f concat -safe 0 -i " + concat_list_path + " -c copy " + tmp_mp3_path) != 0) {

                   if (concat_list_file.exists()) {
                       concat_list_file.delete();
                   }

                   File tmp_mp3_file = new File(tmp_mp3_path);
                   if (tmp_mp3_file.exists()) {
                       tmp_mp3_file.delete();
                   }
               } else {
                   audo_path = tmp_mp3_path;
               }
           }
           // With status 1 the video's own audio is extracted and mixed with the new audio;
           // duration=first ends the mix at the extracted track's length. Only the mix command's
           // result stays in ret.
           if (status==1) {
               String aac_tmp_path = tmp_cache_path + "/" + getRandoFileName() + ".aac";
               ret = doFFmpegCode("ffmpeg -i " + media_path + " -vn -acodec copy " + aac_tmp_path);

               ret = doFFmpegCode("ffmpeg -i " + aac_tmp_path + " -i " + audo_path + " -filter_complex amix=inputs=2:duration=first:dropout_transition=0 " + tmp_mp3_tmp);
               File aac_del_file = new File(aac_tmp_path);
               if (aac_del_file.exists()) {
                   aac_del_file.delete();
               }
               audo_path = tmp_mp3_tmp;
           }

           // Because -t comes before the first -i, it limits the audio input to the video length
           // in whole seconds, dropping the fraction: 25999 ms gives 25. -y overwrites an existing
           // output.
           String cmd = "ffmpeg -y -ss 0 -t " + media_during/1000 + " -i " + audo_path + " -i " + media_path
                   + " -vcodec copy -acodec copy "
                   + out_audo_path;
           // This result is what the method returns, replacing any earlier value of ret.
           ret = doFFmpegCode(cmd);

           // Cleanup runs whether the mux succeeded or not; the extracted .aac was already deleted
           // above.
           if (concat_list_file != null && concat_list_file.exists()) {
               concat_list_file.delete();
           }
           File tmp_mp3_file = new File(tmp_mp3_path);
           if (tmp_mp3_file.exists()) {
               tmp_mp3_file.delete();
           }
           tmp_mp3_file = new File(tmp_mp3_tmp);
           if (tmp_mp3_file.exists()) {
               tmp_mp3_file.delete();
           }
           return ret;
       }


    protected int doFFmpegCode(String cmdStr)
    {
        if (cmdStr.length() == 0)
            return -1;
        // Tokens are split on single spaces, so a path containing a space becomes two arguments.
        // The whole array, leading "ffmpeg" included, goes to the native call with its count.
        String[] param = cmdStr.split(" ");
        Integer arrayLength = param.length;
        return ffmpeg.zm_audcoder(arrayLength, param);
    }



    /**
     * Returns the duration in milliseconds as text, or "0" when no metadata could be read.
     * release runs in every case.
     */
    public static String getRingDuring(String mUri) {
        String duration = null;

        MediaMetadataRetriever mmr = new MediaMetadataRetriever();

        try {
            if (mUri != null) {
                HashMap<String, String> headers = null;
                if (headers == null) {
                    headers = new HashMap<String, String>();
                    headers.put("User-Agent", "Mozilla/5.0 (Linux; U; Android 4.4.2; zh-CN; MW-KW-001 Build/JRO03C) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 UCBrowser/1.0.0.001 U4/0.8.0 Mobile Safari/533.1");
                }

                // The String-and-headers overload sends the User-Agent header when the source is
                // fetched over the network.
                mmr.setDataSource(mUri, headers);
            }

            // A null mUri skips setDataSource; any exception here is swallowed, and the caller
            // receives "0" when no value was read.
            duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

        } catch (Exception ex) {
            // duration keeps whatever was read so far
        } finally {
            try { mmr.release(); } catch (IOException e) { }
        }
        return duration == null ? "0" : duration;
    }

    /**
     * gen tmp fileName
     */
    public static String getRandoFileName() {
        String fileName = "tmp";
        // Because the seed is the clock, calls in the same millisecond get the same name: "tmp"
        // plus five unpadded numbers from 0 to 99.
        Random random = new Random(System.currentTimeMillis());
        for (int i = 0; i < 5; ++i) {
            int rand = random.nextInt(100);
            fileName += rand;
        }
        return fileName;
    }

}
