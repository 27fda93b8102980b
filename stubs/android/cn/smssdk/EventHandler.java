// Stand-in for the SMS verification SDK's event handler (the SMS service is not rebuilt).
package cn.smssdk;

public class EventHandler {
	public void afterEvent(int event, int result, Object data) {
	}
}
