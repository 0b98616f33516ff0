/*
 * Posts a SubjectPost through HttpSubjectPost on a background thread of android.os.AsyncTask and
 * parses the UTF-8 JSON reply with Gson into a SubjectPostResult. The listener receives that
 * object, or null when there is no reply or any step throws.
 */
package com.elvavik.android.task;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.elvavik.android.data.SubjectPost;
import com.elvavik.android.entity.SubjectPostResult;
import com.elvavik.android.http.HttpSubjectPost;

public class SubjectPostTask extends AsyncTask<Void, Void, SubjectPostResult> {
  private SubjectPost subjectPost;
  private OnAsyncTaskStateListener listener;

  public SubjectPostTask(SubjectPost subjectPost, OnAsyncTaskStateListener listener) {
    this.subjectPost = subjectPost;
    this.listener = listener;
  }

  @Override
  protected SubjectPostResult doInBackground(Void... params) {
    try {
      byte[] data = HttpSubjectPost.getInstance().post(subjectPost);
      if (data != null) {
        String jsonResult = new String(data, "UTF-8");
        System.out.println("post:" + jsonResult);
        Gson gson = new Gson();
        // No code check happens here, so a parsed failure reply reaches the listener the same way
        // a success does.
        SubjectPostResult result = gson.fromJson(jsonResult, SubjectPostResult.class);
        return result;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  @Override
  protected void onPostExecute(SubjectPostResult result) {
    // Called on the main thread together with the cancelled flag.
    if (listener != null) {
      listener.onResult(result, isCancelled());
    }
  }

}
