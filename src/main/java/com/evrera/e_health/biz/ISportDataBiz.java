/*
 * Contract for querying sport statistics by month, week or day, fetching one day's details, and
 * uploading a workout. Every method returns void, so implementations must report results by other
 * means, such as events.
 */
package com.evrera.e_health.biz;

import com.evrera.e_health.entity.SportData;
import com.evrera.e_health.entity.SportTarget;
import com.evrera.e_health.entity.device.Device;

public interface ISportDataBiz {
    //按月统计
    void querySportDataCountByMonth(Device device, int page);

    //按周统计
    void querySportDataCountByWeek(Device device, int page);

    //按天统计
    void querySportDataCountByDate(Device device, int page);

    //按天获取详细信息
    void querySportDataByDate(Device device, String date, int page);

    //把运动数据上传到服务器
    void uploadSportData(Device device, SportData sportData, SportTarget sportTarget);
}
