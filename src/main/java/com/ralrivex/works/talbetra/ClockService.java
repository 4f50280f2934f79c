/*
 * Service that, when created, gets the ClockLogicImpl instance for the application context, calls
 * its schedule method, and keeps it as an IClockLogic field.
 */
package com.ralrivex.works.talbetra;

import com.torvonix.android.ralrivex.logic.IClockLogic;
import com.torvonix.android.ralrivex.logic.impl.ClockLogicImpl;
import com.torvonix.android.ralrivex.service.RalriVexBasicService;

public class ClockService extends RalriVexBasicService {

        private IClockLogic mClockLogic;  

        @Override  
        public void onCreate() {  
                super.onCreate();  

                ClockLogicImpl.getInstance(getApplicationContext()).schedule();  
                mClockLogic = ClockLogicImpl.getInstance(getApplicationContext());  
        }
}
