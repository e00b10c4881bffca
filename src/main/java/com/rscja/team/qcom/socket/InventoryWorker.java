package com.rscja.team.qcom.socket;

import com.rscja.deviceapi.interfaces.IUHFInventoryCallback;
import com.rscja.team.qcom.deviceapi.QcomUhfProtocolParser;

/**
 * An inventory on a network reader whose tags go straight to a callback, on the thread that receives them.
 */
public class InventoryWorker {
    private final SocketManager socketManager = new SocketManager();

    public boolean connect(String ip, int port) {
        return socketManager.connect(ip, port);
    }

    public void startInventory(IUHFInventoryCallback callback) {
        // The callback is set before the start is sent, so the first tags already reach it.
        socketManager.frameAssembler.setInventoryCallback(callback);
        socketManager.sendCommand(QcomUhfProtocolParser.getInstance().getStartInventoryTagSendData());
    }

    public void stopInventory() {
        socketManager.writeRaw(QcomUhfProtocolParser.getInstance().getStopInventorySendData());
        // Cleared only after the stop is sent, so tags arriving before the reader stops still
        // reach the callback.
        socketManager.frameAssembler.setInventoryCallback(null);
    }

    public void close() {
        socketManager.disconnect();
    }
}
