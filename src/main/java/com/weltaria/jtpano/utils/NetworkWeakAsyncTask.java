/*
 * Runs doTask in the background and brackets it with listener callbacks: beforeAsync first,
 * endAsync with the result on success, handException with the params on failure. A listener given
 * to the constructor takes precedence; without one, the target is used if it implements
 * INetworkAsyncTaskListener, and otherwise no callbacks fire.
 */
package com.weltaria.jtpano.utils;

public abstract class NetworkWeakAsyncTask <Params,Progress,Result,WeakTarget> extends WeakAsyncTask<Params,Progress,Result,WeakTarget> {

	private INetworkAsyncTaskListener listener;
	public NetworkWeakAsyncTask(WeakTarget target) {
		super(target);
	}
	public NetworkWeakAsyncTask(WeakTarget target,INetworkAsyncTaskListener listener) {
		super(target);
		this.listener = listener;
	}
	
	@Override
	protected Result doInBackground(WeakTarget target,Params... params) {
		
		INetworkAsyncTaskListener ls = null;
		if (listener != null) {
			ls = listener;
		}else {
			if (target instanceof INetworkAsyncTaskListener) {
				ls = (INetworkAsyncTaskListener) target;
			}
		}
		try {
			if (ls != null) {
				ls.beforeAsync();
			}
			Result r = doTask(target,params);
			if (ls != null) {
				ls.endAsync(r);
			}
			
		} catch (Exception e) {
			// The listener, if any, is told; handException and the stack trace run in every case.
			if (ls != null) {
				ls.handException(e,params);
			}
			this.handException(target, e);
			e.printStackTrace();
			
		} 
		
		return null;
	}

	/**
	 * 在实现类中进行处理异常
	 * Handle exceptions in the implementation class
	 */
	protected void handException(WeakTarget target, Exception e) {
		
	}
	/**
	 * Subclasses do the work here with the params given to doInBackground; anything thrown skips
	 * endAsync and goes to the catch path there.
	 */
	protected abstract Result doTask(WeakTarget target,Object... params);
	
}
