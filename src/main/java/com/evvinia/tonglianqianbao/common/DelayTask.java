package com.evvinia.tonglianqianbao.common;

import android.os.AsyncTask;

/**
 * 
 * @ClassName: DelayTask
 * @Description: 延时后通知调用方
 */
public class DelayTask extends AsyncTask<String, Integer, String> {
	
	 private DelayController owner = null;
	 
	 /**
	  * 注册回调对象
	  * @param owner
	  */
	 public DelayTask(DelayController owner) {
		 this.owner = owner;
	 }
	 
	 
	 /**
	  * 
	  * @Title: cancelTask
	  * @Description: 取消请求对象的执行
	  * @return boolean 返回类型
	  */
	public boolean cancelTask() {
		 boolean result = false;
		 if(this.cancel(true)){
			 // AsyncTask does not run onPostExecute after a cancel, so finishDelay never sees the
			 // cleared owner.
			 this.owner = null; 
			 result= true;
		 }
		return  result;
		 
	 }
	
	/**
	 * @Title: doInBackground
	 * @Description: 在后台执行延时
	 * @return String 返回类型
	 */
	@Override
	protected String doInBackground(String... args) {
		return doDelay(args);

	}
	
	/**
	 * @Title: onPostExecute
	 * @param result  void 返回类型
	 */
	@Override
	protected void onPostExecute(String result) {
		finishDelay(result);
	
	}
	
	/**
	 * @Title: doDelay
	 * @Description: 执行方法
	 * @return String 返回类型
	 */
	protected String doDelay(String... args) {
		try {
            // Fixed 500 ms wait; an interrupt ends it early and the result is still delivered.
            Thread.sleep(500); //毫秒
        } catch (Exception e) { }

        return null;

	}
	
	/**
	 * @Title: finishDelay
	 * @Description: 完成方法
	 * @param result  void 返回类型
	 */
	protected void finishDelay(String result) {

		super.onPostExecute(result);
        // owner must not be null, or this throws.
        this.owner.notifyFinished();
	
	}

}
