/*
 * Callback contract for passing on an incoming message's text and sender number.
 */
package rensarel.com.rensarel.sms;

public interface SmsListener {
    public void messageReceived(String messageText, String sendernumber);
}
