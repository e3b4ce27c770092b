/*
 * Describes how a RiverJob should be scheduled: charging requirement, network type, delay,
 * deadline and extras. The fields can only be filled through the nested Builder, and the getters
 * only read them.
 */
package com.valtelin.sdk.job;

import android.os.PersistableBundle;

import com.valtelin.sdk.core.jobservice.RiverJob;

public class JobParams {
	private RiverJob job;
    private boolean charging;
    private int networkType;
    private long delayTime;
    private long deadline;
    private PersistableBundle extras;

    public PersistableBundle getExtras() {
		return extras;
	}
    
    public RiverJob getJob() {
		return job;
	}
    
    public boolean isCharging() {
		return charging;
	}
    
    public int getNetworkType() {
		return networkType;
	}
    
    public long getDelayTime() {
		return delayTime;
	}
    
    public long getDeadline() {
		return deadline;
	}


    /**
     * Unset values default to false or 0, and job and extras default to null, so a builder with no
     * setters called still builds a valid object.
     */
    public static final class Builder {
    	private RiverJob job;
        private boolean charging = false;
        private int networkType = 0;
        private long delayTime = 0;
        private long deadline = 0;
        private PersistableBundle extras;
    	
    	public Builder setJob(RiverJob job) {
			this.job = job;
			return this;
		}

    	public Builder setNetWorkType(int networkType) {
			this.networkType = networkType;
			return this;
		}
    	
    	public Builder setDelayTime(long delayTime) {
			this.delayTime = delayTime;
			return this;
		}
    	
    	public Builder setCharging(boolean charging) {
			this.charging = charging;
			return this;
		}
    	
    	public Builder setExt(PersistableBundle ext) {
			this.extras = ext;
			return this;
		}
    	
    	public Builder setDeadline(long deadline) {
			this.deadline = deadline;
			return this;
		}
        
        /**
         * Each call copies the builder's current values into a new JobParams. Later setter calls
         * do not change objects already built, though the extras bundle is shared by reference.
         */
        public JobParams build() {
        	JobParams jobParams = new JobParams();
        	jobParams.charging = this.charging;
        	jobParams.networkType = this.networkType;
        	jobParams.deadline = this.deadline;
        	jobParams.delayTime = this.delayTime;
        	jobParams.extras = this.extras;
        	jobParams.job = this.job;
        	return jobParams;
        }
    }

}
