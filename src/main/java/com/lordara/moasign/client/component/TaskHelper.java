/*
 * Runs one background request through a TaskListener, optionally behind a ProgressDialog.
 * setListener must come first, because it stores the context and builds the main-looper handler.
 * requestData receives that handler, and updateUI is called only when a Message carrying an
 * IResultInfo reaches it.
 */
package com.lordara.moasign.client.component;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lordara.moasign.client.component.result.IResultInfo;

import java.lang.ref.WeakReference;

public class TaskHelper {


	private TaskListener listener;

	private TaskHandler taskHandler;

	private RequestTask requestTask;

	private ProgressDialog progressDialog;

	private Context context;

	private boolean taskRunning = false;

	/**
	 * cancel(true) may interrupt the worker thread; the dialog is dismissed whether or not a task
	 * exists.
	 */
	public void hideView() {
		taskRunning = false;
		if (requestTask != null) {
			requestTask.cancel(true);
		}

		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	public boolean isTask() {
		return taskRunning;
	}

	public void release() {
		this.listener = null;
		this.context = null;
		hideView();
	}

	public void setListener(Context context, TaskListener listener) {
		this.context = context;
		this.listener = listener;
		// Uses the main looper, so handleMessage, and with it updateUI, runs on the UI thread
		// whichever thread sends the message.
		taskHandler = new TaskHandler(this.context.getMainLooper());
		taskHandler.setContext(this.context);
	}

	public void showLoadingForDataRequest(
			String title,
			String message,
			String... params) {
		progressDialog = ProgressDialog.show(context, title, message);		
		taskRunning = true;
		requestTask = new RequestTask();
		requestTask.execute(params);
	}

	public void showNoLoadingForDataRequest(String... params) {
		taskRunning = true;
		requestTask = new RequestTask();
		requestTask.execute(params);
	}

	/**
	 * 작업 완료 후 결과 메시지를 핸들러 처리
	 */
	@SuppressLint("HandlerLeak")
	private class TaskHandler extends Handler {

		private WeakReference<Context> contextRef;

		public TaskHandler(Looper looper) {
			super(looper);
		}

		public void setContext(Context context) {
			this.contextRef = new WeakReference<Context>(context);
		}

		public void handleMessage(Message msg) {
			Context tempContext = contextRef.get();
			// If the context has been collected, the message is dropped, leaving taskRunning and
			// the dialog as they are.
			if (tempContext == null) {
				return;
			}

			taskRunning = false;
			hideView();
			if (listener != null) {
				listener.updateUI((IResultInfo) msg.obj);
			}
			
		}
	}

	private class RequestTask extends AsyncTask<String, Object, Object> {

		@Override
		protected Object doInBackground(String... params) {
			Object data = "";
			if (listener != null) {
				// Only the first param is passed on; calling with no params throws
				// ArrayIndexOutOfBoundsException once a listener is set.
				data = listener.requestData(taskHandler, params[0]);
			}
			return data;
		}

		@Override
		protected void onPostExecute(Object data) {
			super.onPostExecute(data);
			if (listener != null) {
			}
		}
	}
}
