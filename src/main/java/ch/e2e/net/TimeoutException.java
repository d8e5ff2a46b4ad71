package ch.e2e.net;

import java.io.IOException;

/**
 * The <code>TimeoutException</code> class indicates that an I/O connection 
 * has thrown because a timeout has reached.
 */
public class TimeoutException extends IOException {
	
	/**
	 * Creates an timeout exception.
   *
   * @param millis timeout
   */
  public TimeoutException(long millis) {
    // Integer division truncates, so 1500 ms is reported as 1 second and anything under 1000 ms as
    // 0 seconds.
    super ("Timout reached after " + (millis / 1000) + " seconds.");
  }  
}
