/*
 * Hands out one shared factory that builds a UrxAutoInventoryTag for a reader address and port,
 * rejecting a null or empty address or a port below 1 with IllegalArgumentException.
 */
package com.rscja.team.qcom.deviceapi;

import com.rscja.deviceapi.interfaces.IUHFUrxAutoInventoryTag;

public class AutoInventoryTagFactory {

    private AutoInventoryTagFactory() {
    }

    private static AutoInventoryTagFactory instance = new AutoInventoryTagFactory();

    public static AutoInventoryTagFactory getInstance() {
        return instance;
    }

    public IUHFUrxAutoInventoryTag createInventory(String ip, int port) {
        if ((ip == null || ip.isEmpty()) || port < 1) {
            throw new IllegalArgumentException();
        }

        return new UrxAutoInventoryTag(ip, port);
    }
}
