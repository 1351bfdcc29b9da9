/*
 * Keeps one lazily created ServiceManager per process, and through it one RtspService used as the
 * IRtsp implementation. getInstance is synchronized and also re-checks the field under the class
 * lock before creating the instance. getRtspService returns the cached field first. Otherwise it
 * takes the instance registered in the map under RtspService's class name, or creates one and
 * registers it there.
 */
package com.fenvinor.applibs.service;

import com.fenvinor.applibs.service.imp.RtspService;

import java.util.concurrent.ConcurrentHashMap;

@Deprecated
public class ServiceManager {
    private static ServiceManager instance;

    private IRtsp rtspService;

    private ConcurrentHashMap maps = new ConcurrentHashMap();

    public static synchronized ServiceManager getInstance()
    {

        if (instance == null)
        {
            synchronized (ServiceManager.class)
            {
                if (instance == null)
                {
                    instance = new ServiceManager();
                }
            }
        }
        return instance;
    }

    public synchronized IRtsp getRtspService(){
        if (rtspService != null){
            return rtspService;
        }
        if (maps.containsKey(RtspService.class.getName()))
        {
            rtspService = (IRtsp) maps.get(RtspService.class.getName());

        } else {
            if (rtspService == null) {
                rtspService = new RtspService();
            }
            maps.put(RtspService.class.getName(),rtspService);
        }
        return rtspService;
    }
}
