/*
 * Holds one stop of a train's route as QuoreTrainSchadule.fillData reads it: station code and
 * name, arrival and departure text, day number and distance.
 */
package com.Cymefen.trainpnrstatus.QuoreActivity;

public class QuoreTrainDetail{
    private String stCode,stName,Arr,Dep;
    /**
     * The day number and distance are parsed from JSON as integers; the list adapter prints them
     * with toString.
     */
    private Integer Day,Dis;

    public  QuoreTrainDetail(String stCode, String stName, String arr, String dep, Integer day, Integer dis) {
        this.stCode = stCode;
        this.stName = stName;
        Arr = arr;
        Dep = dep;
        Day = day;
        Dis = dis;
    }

    public String getArr() {
        return Arr;
    }

    public Integer getDay() {
        return Day;
    }

    public String getDep() {
        return Dep;
    }

    public Integer getDis() {
        return Dis;
    }

    public String getStCode() {
        return stCode;
    }

    public String getStName() {
        return stName;
    }
}
