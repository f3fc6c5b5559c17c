/*
 * Passes the count of open order sessions from a finished request to the main activity; a
 * not-found reply leaves the activity unchanged.
 */
package com.sylevio.gooder.android.app.activities.restlisteners;

import com.briteren.gooder.model.dto.OrderSessionsDTO;
import com.sylevio.gooder.android.app.activities.MainActivity;
import com.sylevio.gooder.android.app.utils.robospice.MainActivityPendingRequestListener;

/**
 * Passes the number of loaded open order sessions to the main activity.
 */
public class LoadOpenOrderSessionsRequestListener extends
        MainActivityPendingRequestListener<OrderSessionsDTO[]>
{

    public LoadOpenOrderSessionsRequestListener(MainActivity mainActivity)
    {
        super(mainActivity);
    }

    @Override
    public void onRequestSuccess(OrderSessionsDTO[] orderSessionsDTOs)
    {
        // A null array means no count is assigned, so the activity keeps whatever count it already
        // had.
        if(orderSessionsDTOs != null)
        {
            getMainActivity().assignOpenSessionsCount(orderSessionsDTOs.length);
        }
    }

    @Override
    public void onRequestNotFound()
    {
        // do nothing
    }
}
