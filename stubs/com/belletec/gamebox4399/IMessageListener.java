/*
 * Stand-in for the gamebox4399 channel SDK's message callback (an outside SDK, not served by any
 * registry): a code, 0 for success, and a message.
 */
package com.belletec.gamebox4399;

public interface IMessageListener {
    void onMessage(int code, String message);
}
