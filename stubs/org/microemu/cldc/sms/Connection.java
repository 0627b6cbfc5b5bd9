// Stand-in for a phone's sms:// connection, found by MicroEmulator's Connector:
// it prints the number and the text instead of sending, and never reports payment.
package org.microemu.cldc.sms;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, MessageConnection {

  private String number;

  public javax.microedition.io.Connection open(String name) {
    number = name.substring(name.indexOf("://") + 3);
    return this;
  }

  public Message newMessage(String type) {
    return new Text();
  }

  public void send(Message message) {
    System.out.println("sms stand-in, not sent: to " + number + ": "
        + ((TextMessage) message).getPayloadText());
  }

  public void close() {
  }

  private static class Text implements TextMessage {
    private String text;

    public String getPayloadText() {
      return text;
    }

    public void setPayloadText(String text) {
      this.text = text;
    }
  }
}
