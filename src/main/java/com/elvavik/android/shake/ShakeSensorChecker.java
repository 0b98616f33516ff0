/*
 * Searches for an accelerometer delay at which events arrive on average less than 100 ms apart.
 * Starting at SENSOR_DELAY_NORMAL, it skips the first events and times ten more. It then either
 * reports END_CHECK_SENSOR with the working rate, or moves to the next faster delay and restarts.
 * Past SENSOR_DELAY_FASTEST it reports SENSOR_RATE_SLOW instead.
 */
package com.elvavik.android.shake;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 检测加速度传感器可用的采样速率
 */
public class ShakeSensorChecker implements SensorEventListener
{
	// 开始计算前的采样次数
	private static final int START_SAMPLE_COUNT = 5;
	// 参与计算平均间隔的采样次数
	private static final int RATE_DIVISOR = 10;
	// 慢速界定阀值
	private static final int SLOW_RATE_LIMIT = 100;
	
	/** 回调对象 */
	private SensorCheckListener listener;

	private SensorManager sensorManager;
	private int sensorRate;
	private int eventCount = 0;
	private long startTimeMillis = 0;
	
	public ShakeSensorChecker(Context context, 
			SensorCheckListener listener) 
	{
		// With a null listener, nothing is registered and no callback ever happens.
		if (null != listener)
		{
				this.listener = listener;
				sensorManager = (SensorManager) context
					.getSystemService(Context.SENSOR_SERVICE);
				sensorRate = SensorManager.SENSOR_DELAY_NORMAL;
				register();
		}
	}

	/**
	 * 注册sensor
	 */
	private void register()
	{
		sensorManager.registerListener(this, sensorManager
			.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
			sensorRate);
	}

	/**
	 * 注销sensor
	 */
	private void unregister()
	{
		sensorManager.unregisterListener(this);
	}
	
	@Override
	public void onSensorChanged(SensorEvent event)
	{
		countSample();
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy)
	{
		// Noop
	}
	
	/**
	 * 计算采样次数
	 */
	private void countSample()
	{
		eventCount++;

		// 首次响应事件，通知检测开始
		if (1 == eventCount)
		{
			// restartCheck resets eventCount, so this fires once for each rate tried rather than
			// once overall.
			listener.checkSensorRate(
					SensorCheckListener.START_CHECK_SENSOR, sensorRate);	
		}
		// 前START_SAMPLE_COUNT次事件不参与计算
		// 这里只认定START_SAMPLE_COUNT次后才计算调用时间
		else if (START_SAMPLE_COUNT == eventCount)
		{
			// Timing starts at the fifth event, so the first four readings at a new rate are left
			// out.
			startTimeMillis = System.currentTimeMillis();
		}
		// 再次收集10次
		else if ((START_SAMPLE_COUNT + RATE_DIVISOR) == eventCount)
		{
			// 以10次事件的总调用间隔来处理
			long grpSampleGap = System.currentTimeMillis() - startTimeMillis;
			// 计算平均间隔
			double avgSampleGap = grpSampleGap / RATE_DIVISOR;

			// 调用间隔低于100则认为当前速率可用
			if (avgSampleGap < SLOW_RATE_LIMIT)
			{		
				// Example: 1250 ms over ten intervals averages 125, which falls through to
				// downgradeRate, while 990 ms averages 99 and is accepted. The long division drops
				// any fraction before the comparison.
				listener.checkSensorRate(
						SensorCheckListener.END_CHECK_SENSOR, sensorRate);
				unregister();
			}
			// 否则调节速率继续检查
			else
			{
			   downgradeRate();
			}
		}
	}

	/**
	 * 调节速率继续检查
	 */
	private void downgradeRate()
	{
		// Each call moves one step, NORMAL to UI to GAME to FASTEST, restarting the count each
		// time. At FASTEST the checker gives up and reports SENSOR_RATE_SLOW.
		if (SensorManager.SENSOR_DELAY_NORMAL == sensorRate)
		{
			sensorRate = SensorManager.SENSOR_DELAY_UI;
		    restartCheck();
		}
		else if (SensorManager.SENSOR_DELAY_UI == sensorRate)
		{
			sensorRate = SensorManager.SENSOR_DELAY_GAME;
		    restartCheck();
		}
		else if (SensorManager.SENSOR_DELAY_GAME == sensorRate)
		{
			sensorRate = SensorManager.SENSOR_DELAY_FASTEST;
		    restartCheck();
		}
		// 最快速率仍然过慢
		else if (SensorManager.SENSOR_DELAY_FASTEST == sensorRate)
		{
			listener.checkSensorRate(
					SensorCheckListener.END_CHECK_SENSOR, SensorCheckListener.SENSOR_RATE_SLOW);
			unregister();
		}
	}

	/**
	 * 重新开始监听
	 */
	private void restartCheck()
	{
		// Re-registers with the updated sensorRate and counts from zero, so the next event again
		// counts as the first.
		unregister();
		eventCount = 0;
		register();
	}
	
	public interface SensorCheckListener
	{
		/** Sensor速率检测未知  */
		public static final int SENSOR_RATE_UNKNOW = -1;
		
		/** Sensor速率检测持续慢速 */
		public static final int SENSOR_RATE_SLOW   = -2;
		
		/** Sensor速率检测开始 */
		public static final int START_CHECK_SENSOR = 1;
		
		/** Sensor速率检测结束 */
		public static final int END_CHECK_SENSOR = 2;
		
		/**
		 * 传入Sensor速率检测状态
		 * @param checkState : 速率检测状态
		 * @param rate: 可用速率
		 */
		public void checkSensorRate(int checkState, int rate);
	}
}
