/*
 * Holds one train found between two stations, all as text: number, name, type, running days,
 * origin and destination station names and codes, departure, arrival, travel time, source,
 * destination and class.
 */
package com.Cymefen.trainpnrstatus.QuoreActivity;

public class TBS{
    private String trNo,trName,trType,runon,stNameF,stCodeF,stNameT,stCodeT,Dep,Arr,travalTime,trClass,source,Des;
    /**
     * The argument order differs from the field order: arr follows stCodeF and dep follows
     * stCodeT, so callers must pass values in this order.
     */
    public TBS(String trNo, String trName, String trType, String runon, String stNameF, String stCodeF, String arr, String stNameT
    ,String stCodeT
    ,String dep,String travalTime,String source,String des,String trClass){
        this.trNo=trNo;
        this.trName=trName;
        this.trType=trType;
        this.runon=runon;
        this.stNameF=stNameF;
        this.stCodeF=stCodeF;
        this.Arr=arr;
        this.stNameT=stNameT;
        this.stCodeT=stCodeT;
        this.Dep=dep;
        this.travalTime=travalTime;
        this.source=source;
        this.Des=des;
        this.trClass=trClass;
    }

    public String getArr() {
        return Arr;
    }

    public String getDep() {
        return Dep;
    }

    public String getDes() {
        return Des;
    }

    public String getRunon() {
        return runon;
    }

    public String getSource() {
        return source;
    }

    public String getStCodeF() {
        return stCodeF;
    }

    public String getStCodeT() {
        return stCodeT;
    }

    public String getStNameF() {
        return stNameF;
    }

    public String getStNameT() {
        return stNameT;
    }

    public String getTrClass() {
        return trClass;
    }

    public String getTrName() {
        return trName;
    }

    public String getTrNo() {
        return trNo;
    }

    public String getTrType() {
        return trType;
    }

    public String getTravalTime() {
        return travalTime;
    }

    public int compareTo(TBS t) {
        // Compares the other train's arrival to this one's, which reverses string order. With this
        // at "09:30" and t at "10:15" the result is positive, so later arrival text sorts first.
        return t.getArr().compareTo(this.Arr);
    }
}
