/*
 * Turns a download's byte count and duration in milliseconds into a SpeedInfo holding bytes per
 * second, kilobits and megabits.
 */
package com.zk.metrics.test;

public class SpeedInfo {
	public double kilobits = 0;

	public double megabits = 0;
	public double downspeed = 0;

	private static final double BYTE_TO_KILOBIT = 0.0078125;
	private static final double KILOBIT_TO_MEGABIT = 0.0009765625;


	public static SpeedInfo calculate(long downloadTime, long bytesIn) {
        SpeedInfo info = new SpeedInfo();
        // downloadTime is in milliseconds; scale before dividing to keep precision
        long bytespersecond = bytesIn * 1000 / downloadTime;
        // Example: 250000 bytes in 2000 ms give 125000 bytes per second, times 1/128 is 976.5625,
        // and times 1/1024 on the next line is about 0.954; a downloadTime of zero throws
        // ArithmeticException.
        double kilobits = bytespersecond * BYTE_TO_KILOBIT;
        double megabits = kilobits * KILOBIT_TO_MEGABIT;

        info.downspeed = bytespersecond;
        info.kilobits = kilobits;
        info.megabits = megabits;
        
        return info;
    }
    
}
