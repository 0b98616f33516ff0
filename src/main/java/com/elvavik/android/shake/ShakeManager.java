/*
 * Turns accelerometer readings into per-axis shake callbacks. onSensorChanged takes the difference
 * between each reading and the previous one, and checkX, checkY and checkZ compare it against that
 * axis's lower and upper bounds. In immediate mode, a crossing calls the listener at once with the
 * configured orientation value. In delayed mode, the first crossing starts a 500 ms timer, later
 * crossings keep the largest-magnitude change, and the handler then reports its sign. Callers
 * construct the object, optionally set thresholds, then call registerShakeListener and later
 * unregisterShakeListener.
 */
package com.elvavik.android.shake;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Message;

/**
 * 摇动手机管理，用于实时监听是否有摇动手机的信息，并返回给调用方，由调用方调用结果自行处理。
 * <p>
 * 要使用摇动功能首先创建本类的实例，然后调用注册方法，最后再注销。
 * <pre>
 *  ShakeManager shake = new ShakeManager(context, false, sensorDelay);
 *  shake.registerShakeListener(listener);
 *  shake.unregisterShakeListener();
 *  </pre>
 */
public class ShakeManager implements SensorEventListener
{
    /** X轴的索引 */
    private final static int AXIS_X = 0;
    /** Y轴的索引 */
    private final static int AXIS_Y = 1;
    /** Z轴的索引 */
    private final static int AXIS_Z = 2;
    
    /** 默认加速度变化阈值 */
	private final static float THRESHOLD = 12f;
	/** 普通模式下同一轴两次触发的最小间隔时间 */
	private final static int WINDOW_MS = 800;
	/** 慢速传感器下同一轴两次触发的最小间隔时间 */
	private final static int INTERVAL_MS = 1000;
	
	/** 灵敏度换算为阈值时附加的余量 */
	private final static int MARGIN = 30;
	/** 延迟模式下从首次超过阈值到取极值回调的等待时间 */
	private final static int DELAY_MS = 500;
	
	/** 默认摇动灵敏度值 */
    public final static int SHAKE_DEF = 210;
    /** 灵敏度取值上限 */
    public final static int SHAKE_MAX = 600;
    
    /**
     * 摇动回调接口
     */
    public interface ShakeListener 
    {
    	/** 延迟模式下正方向摇动的回调值 */
    	public final static int PREV_SHAKE = 1;
    	/** 延迟模式下负方向摇动的回调值 */
    	public final static int BACK_SHAKE = 2;
    	
        /**
         * X轴上的变化
         * 
         * @param orientation 延迟模式下为 PREV_SHAKE 或 BACK_SHAKE，否则为设置的默认值
         */
        public void shakeX(int orientation);
        
        /**
         * Y轴上的变化
         * 
         * @param orientation 延迟模式下为 PREV_SHAKE 或 BACK_SHAKE，否则为设置的默认值
         */
        public void shakeY(int orientation);
        
        /**
         * Z轴上的变化
         * 
         * @param orientation 延迟模式下为 PREV_SHAKE 或 BACK_SHAKE，否则为设置的默认值
         */
        public void shakeZ(int orientation);
    }    


    /** Sensor 管理对象 */
	private SensorManager sensorManager;
	/** 非延迟模式下回调给监听者的值 */
    private int orientation;
	
	/** 延迟处理动作的 Handle */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Runs DELAY_MS after the first crossing on an axis. msg.what is the axis index that
			// checkX, checkY and checkZ used as the message code.
			switch (msg.what)
			{
			case AXIS_X:
				// The listener may have been cleared by unregisterShakeListener while the message
				// was queued. In that case the callback is skipped, but the pending flag is still
				// cleared.
				if (null != listener)
				{
					// A positive peak reports PREV_SHAKE and a negative one reports BACK_SHAKE.
					// Example: a peak of -15.2 reports BACK_SHAKE.
					if (0 < peakX)
					{
					    listener.shakeX(ShakeListener.PREV_SHAKE);
					}
					else
					{
					    listener.shakeX(ShakeListener.BACK_SHAKE);
					}
				}
				// Clearing the flag lets a later crossing that follows a long enough quiet gap
				// start a new timer.
				pendingX = false;
				break;
			case AXIS_Y:
				if (null != listener)
				{
					if (0 < peakY)
					{
					    listener.shakeY(ShakeListener.PREV_SHAKE);
					}
					else
					{
					    listener.shakeY(ShakeListener.BACK_SHAKE);
					}
				}
				pendingY = false;
				break;
			case AXIS_Z:
				if (null != listener)
				{
					if (0 < peakZ)
					{
					    listener.shakeZ(ShakeListener.PREV_SHAKE);
					}
					else
					{
					    listener.shakeZ(ShakeListener.BACK_SHAKE);
					}
				}
				pendingZ = false;
				break;
			default:
				break;
			}
        }
    };
    
    /** X轴下边界阈值 */
	private float thresholdXMin = -THRESHOLD;
	/** X轴上边界阈值 */
	private float thresholdXMax = THRESHOLD;
	/** Y轴下边界阈值 */
	private float thresholdYMin = -THRESHOLD;
	/** Y轴上边界阈值 */
	private float thresholdYMax = THRESHOLD;
	/** Z轴下边界阈值 */
	private float thresholdZMin = -THRESHOLD;
	/** Z轴上边界阈值 */
	private float thresholdZMax = THRESHOLD;
    
	/** X轴峰值 */
	private float peakX = 0;
	/** Y轴峰值 */
	private float peakY = 0;
	/** Z轴峰值 */
	private float peakZ = 0;
	
	/** X轴是否已有摇晃计时的标记 */
	private boolean pendingX = false;
	/** Y轴是否已有摇晃计时的标记 */
	private boolean pendingY = false;
	/** Z轴是否已有摇晃计时的标记 */
	private boolean pendingZ = false;
	
	/**
	 * Set by registerShakeListener and set to null by unregisterShakeListener. Both the immediate
	 * callbacks and the delayed handler read it.
	 */
	private ShakeListener listener;
	/** 上次调Sensor服务时的值 */
	private float[] lastValues;
	/** 上次调处理方法X轴时间 */
	private long lastTimeX;
	/** 上次调处理方法Y轴时间 */
	private long lastTimeY;
	/** 上次调处理方法Z轴时间 */
	private long lastTimeZ;
	
	/** Sensor的监听是否已经注册 */
	private boolean registered = false;
	/** 是否等待某方向突变量时间后取加速度极值标志 */
	private boolean delayedMode = false;
	/** 同一轴两次触发之间的最小间隔时间 */
	private int minIntervalMs;
	/** sensor刷新的速度 */
	private int sensorDelay;
	
	/**
	 * 构造一个ShakeManager对象，之后调用registerShakeListener注册监听，
	 * 最后调用unregisterShakeListener注销。
	 * 
	 * @param context 上下文
	 * @param delatedMode 是否延迟取极值后回调
	 * @param sensorDelay sensor刷新速度，为 SENSOR_RATE_SLOW 时使用普通速度
	 */
    public ShakeManager(Context context, boolean delatedMode, int sensorDelay)
    {
		// SENSOR_RATE_SLOW, which the checker reports when even the fastest rate was too slow,
		// forces SENSOR_DELAY_NORMAL, a 1000 ms gap and immediate mode, whatever delatedMode says.
		// Any other value goes to the sensor service unchanged, with an 800 ms gap and the
		// requested mode.
		sensorManager = (SensorManager) context
				.getSystemService(Context.SENSOR_SERVICE);
		switch (sensorDelay)
        {
            case ShakeSensorChecker.SensorCheckListener.SENSOR_RATE_SLOW:
                this.sensorDelay     = SensorManager.SENSOR_DELAY_NORMAL;
                this.minIntervalMs   = INTERVAL_MS;
                this.delayedMode     = false;
                break;
            default:
                this.sensorDelay     = sensorDelay;
                this.minIntervalMs   = WINDOW_MS;
                this.delayedMode     = delatedMode;
                break;
        }
		// Immediate-mode callbacks pass 1 until setDefSwitchMusicOrien changes it.
		this.orientation = 1;
	}
    
    /**
	 * 设置非延迟模式下回调给监听者的值
	 * @param  orientation : 回调值
	 **/
	public void setDefSwitchMusicOrien(int orientation)
	{
	    this.orientation = orientation;
	}
	
	/**
	 * 设置X轴的敏感精度值<br>
	 * 范围-600～0～600
	 * 
	 * @param prev 下边界敏感值，取值范围-600～0，越小越难以引起摇一摇
	 * @param back 上边界敏感值，取值范围0～600，越大越难以引起摇一摇
	 */
	public void setXAccuracy(int prev, int back)
	{
	    // Out-of-range values are ignored silently, leaving the current X thresholds in place.
	    if(prev > 0 || prev < -SHAKE_MAX
                || back < 0 || back > SHAKE_MAX)
        {
            return;
        }
        
        // The margin widens both bounds by 30 before scaling by a tenth. Example: prev -390 and
        // back 390 give bounds -42.0 and 42.0, and prev 0 with back 0 still gives -3.0 and 3.0.
        // The zero Y and Z arguments leave those axes unchanged.
        updateThresholds(
            (prev - MARGIN) / 10.0f, 
            (back + MARGIN) / 10.0f, 
            0, 
            0, 
            0, 
            0);
	}
    
    /** 更新各轴阈值，为 0 的参数保持原值 */
    private void updateThresholds(float xMin, float xMax, 
            float yMin, float yMax, float zMin, float zMax)
    {
        // Zero means "keep the current value", so no bound can be set to exactly 0 through this
        // method.
        if (0f != xMin)
        {
            thresholdXMin = xMin;
        }
        
        if (0f != xMax)
        {
            thresholdXMax = xMax;
        }
        
        if (0f != yMin)
        {
            thresholdYMin = yMin;
        }
        if (0f != yMax)
        {
            thresholdYMax = yMax;
        }
        if (0f != zMin)
        {
            thresholdZMin = zMin;
        }
        if (0f != zMax)
        {
            thresholdZMax = zMax;
        }
    }
	
	/**
	 * 摇动监听注册
	 * 
	 * @param shakeListener 摇动时的监听对象
	 */
	public void registerShakeListener(ShakeListener shakeListener) 
	{
	    // A null listener is ignored entirely, leaving any earlier listener and registration in
	    // place.
	    if (null != shakeListener) 
	    {
	        this.listener = shakeListener;

	        // The flag prevents a second registration with the sensor service when the listener is
	        // swapped; the new listener simply replaces the old one.
	        if (!registered) 
	        {
	            sensorManager.registerListener(this, sensorManager
	                    .getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
	                    sensorDelay);
	            registered = true;
	        }
	    }
	}

	/**
	 * 反摇动监听注册
	 */
	public void unregisterShakeListener()
	{
	    // Can be called repeatedly or before registering. The service is unregistered only when
	    // registered, and the listener is cleared either way.
	    if (registered) 
	    {
	        sensorManager.unregisterListener(this);
	        registered = false; 
	    }
	    listener = null;
	}
	
	/**
	 * 返回绝对值较大的一个，相等时取前者
	 * 
	 * @param cur 加速度
	 * @param last 加速度
	 * @return 绝对值较大的加速度
	 */
	private float pickLarger(float cur, float last) 
	{
	    // Example: pickLarger(13.0, -14.5) returns -14.5. When the magnitudes are equal, the first
	    // argument wins.
	    return Math.abs(cur) >= Math.abs(last) ? cur : last;
	}
	
	private void checkX(float axisX) 
	{
		// A change counts only when it lies strictly outside the bounds. With the defaults, a
		// change of exactly 12.0 does not count but 12.1 does.
		if (axisX < thresholdXMin || axisX > thresholdXMax) 
		{
			long now = System.currentTimeMillis();

			if (delayedMode) 
			{
				// While a timer is pending, each further crossing only updates the peak and queues
				// no new message.
				if (pendingX) 
				{
					peakX = pickLarger(peakX, axisX);
				} 
				else if (now - lastTimeX > minIntervalMs) 
				{
					pendingX = true;
					peakX = axisX;
					handler.sendEmptyMessageDelayed(AXIS_X, DELAY_MS);
				}
			} 
			else if (now - lastTimeX > minIntervalMs) 
			{
				if (null != listener)
				{
				    listener.shakeX(orientation);
				}
			}

			// The time is updated on every crossing, including suppressed ones, so a new trigger
			// needs more than minIntervalMs with no crossing at all. Example: with a 1000 ms gap,
			// crossings at t, t+700 and t+1500 trigger only at t.
			lastTimeX = now;
		}
	}
	
	/**
	 * Same logic as checkX, with Y's own timestamp, peak and pending flag, so one axis never
	 * suppresses another.
	 */
	private void checkY(float axisY)
	{
	    if (axisY < thresholdYMin || axisY > thresholdYMax)
	    {
	        long now = System.currentTimeMillis();

	        if (delayedMode) 
	        {
	            if (pendingY) 
	            {
	                peakY = pickLarger(peakY, axisY);
	            } 
	            else if (now - lastTimeY > minIntervalMs) 
	            {
	                pendingY = true;
	                peakY = axisY;
	                handler.sendEmptyMessageDelayed(AXIS_Y, DELAY_MS);
	            }
	        } 
	        else if (now - lastTimeY > minIntervalMs)
	        {
	            if (null != listener)
	            {
	                listener.shakeY(orientation);
	            }
	        }
	        lastTimeY = now;
	    }
	}

	private void checkZ(float axisZ)
	{
	    if (axisZ < thresholdZMin || axisZ > thresholdZMax)
	    {
	        long now = System.currentTimeMillis();

	        if (delayedMode) 
	        {
	            if (pendingZ) 
	            {
	                peakZ = pickLarger(peakZ, axisZ);
	            } 
	            else if (now - lastTimeZ > minIntervalMs)
	            {
	                pendingZ = true;
	                peakZ = axisZ;
	                handler.sendEmptyMessageDelayed(AXIS_Z, DELAY_MS);
	            }
	        } 
	        else if (now - lastTimeZ > minIntervalMs)
	        {
	            if(null != listener)
	            {
	                listener.shakeZ(orientation);
	            }
	        }
	        lastTimeZ = now;
	    } 
	}

	@Override
	public void onAccuracyChanged(Sensor arg0, int arg1) 
	{
		// Noop
	}

	@Override
	public void onSensorChanged(SensorEvent event) 
    {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) 
        {
            // The first reading only seeds lastValues, because there is no earlier reading to
            // subtract.
            if (null == lastValues)
            {
                lastValues = new float[3];
                lastValues[AXIS_X] = event.values[AXIS_X];
                lastValues[AXIS_Y] = event.values[AXIS_Y];
                lastValues[AXIS_Z] = event.values[AXIS_Z];
            }
            else
            {
                // Thresholds apply to the change between consecutive samples rather than to the
                // absolute acceleration, so the steady pull of gravity cancels out.
                float axisX = event.values[AXIS_X] - lastValues[AXIS_X]; 
                float axisY = event.values[AXIS_Y] - lastValues[AXIS_Y];
                float axisZ = event.values[AXIS_Z] - lastValues[AXIS_Z];
                
                lastValues[AXIS_X] = event.values[AXIS_X];
                lastValues[AXIS_Y] = event.values[AXIS_Y];
                lastValues[AXIS_Z] = event.values[AXIS_Z];
                
                // All three axes are checked on every sample, so one movement can trigger several
                // axes.
                checkX(axisX);
                checkY(axisY);
                checkZ(axisZ);
            }
        }
    }
}
