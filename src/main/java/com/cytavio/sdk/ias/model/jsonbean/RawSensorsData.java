/*
 * Holds one BaseData container per kind of sensor or UI event, on top of the OuterBean header. The
 * constructor fills every BaseData-typed field with a fresh instance by reflection, and clear()
 * empties each of them the same way. A field added here with a BaseData subtype is therefore
 * picked up by both without further code. Field discovery starts at the runtime class, so BaseData
 * fields that subclasses declare are created and cleared too.
 */
package com.cytavio.sdk.ias.model.jsonbean;

import com.cytavio.sdk.ias.model.jsonbean.eventlistbean.AccelerationData;
import com.cytavio.sdk.ias.model.jsonbean.eventlistbean.AltitudeData;
import com.cytavio.sdk.ias.model.jsonbean.eventlistbean.AngularVelocityData;
import com.cytavio.sdk.ias.model.jsonbean.eventlistbean.BaseData;
import com.cytavio.sdk.ias.model.jsonbean.eventlistbean.BatteryData;
import com.cytavio.sdk.ias.model.jsonbean.eventlistbean.ForeGroundStateData;
import com.cytavio.sdk.ias.model.jsonbean.eventlistbean.LightData;
import com.cytavio.sdk.ias.model.jsonbean.eventlistbean.OrientationData;
import com.cytavio.sdk.ias.model.jsonbean.eventlistbean.ProximityData;
import com.cytavio.sdk.ias.model.jsonbean.eventlistbean.TouchData;
import com.cytavio.sdk.ias.model.jsonbean.eventlistbean.TouchedViewData;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RawSensorsData extends OuterBean implements Clearable{

   public AccelerationData accelerationData;

    public AltitudeData altitudeData;

    public AngularVelocityData angularVelocityData ;

    public BatteryData batteryData;

    public ForeGroundStateData foreGroundStateData ;

    public LightData lightData;

    public OrientationData orientationData;

    public ProximityData proximityData;

    public TouchData touchData;

    public TouchedViewData touchedViewData;

    public RawSensorsData() {
        super();
        batchInitMemberFields();
    }

    /**
     * 批量给类中声明的BaseData成员变量, 调用其类型的无参构造器来初始化
     * */
    private void batchInitMemberFields(){
        // Fields are gathered from the runtime class and each superclass up to RawSensorsData.
        Field [] fields = collectDeclaredFields();
        // One try surrounds the whole loop. The first field whose type lacks a public no-argument
        // constructor, or that is not public, stops all remaining fields from being set and leaves
        // them null, and the exception is only printed.
        try {
            for(Field field : fields){
                Class supperClass = BaseData.class;
                // isAssignableFrom accepts BaseData itself and any subtype. Fields of other types
                // are left untouched.
                if (supperClass.isAssignableFrom(field.getType())) {
                    // 利用反射调用字段类型的构造器
                    field.set(this, field.getType().newInstance());
                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }


    }

    /**
     * 批量给类中声明的BaseData成员变量,对这些变量进行clear操作
     * 利用了反射,clear继承自interface Clearable的方法
     * */
    private void batchClear(){

        try {
            Field[] fields = collectDeclaredFields();
            for (Field field : fields){
                // The value is read for every collected field, but clear is invoked only on the
                // BaseData-typed ones. A null BaseData field makes invoke throw, which skips every
                // field after it.
                Object fieldObj = field.get(this);
                //判断是否属于BaseData的子类
                if(BaseData.class.isAssignableFrom(field.getType())){
                    // getMethod looks up a public no-argument clear on the field's declared type,
                    // including one it inherits.
                    Method method = field.getType().getMethod("clear");
                    method.invoke(fieldObj);
                }

            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    @Override
    public void clear() {
        //利用反射
        batchClear();
    }

    /**
     * Walks from the runtime class up through its superclasses while each one is still
     * RawSensorsData or a subclass of it, so OuterBean's header fields are never included. For
     * SensorsDataDuringSingleTouch this yields its own touchData and also the fields declared
     * here, including the inherited touchData that it hides.
     */
    private Field[] collectDeclaredFields() {
        List<Field> list = new ArrayList<Field>();
        for (Class<?> cls = this.getClass(); RawSensorsData.class.isAssignableFrom(cls); cls = cls.getSuperclass()) {
            list.addAll(Arrays.asList(cls.getDeclaredFields()));
        }
        return list.toArray(new Field[0]);
    }


    public AccelerationData getAccelerationData() {
        return accelerationData;
    }

    public void setAccelerationData(AccelerationData accelerationData) {
        this.accelerationData = accelerationData;
    }

    public AltitudeData getAltitudeData() {
        return altitudeData;
    }

    public void setAltitudeData(AltitudeData altitudeData) {
        this.altitudeData = altitudeData;
    }

    public AngularVelocityData getAngularVelocityData() {
        return angularVelocityData;
    }

    public void setAngularVelocityData(AngularVelocityData angularVelocityData) {
        this.angularVelocityData = angularVelocityData;
    }

    public BatteryData getBatteryData() {
        return batteryData;
    }

    public void setBatteryData(BatteryData batteryData) {
        this.batteryData = batteryData;
    }

    public ForeGroundStateData getForeGroundStateData() {
        return foreGroundStateData;
    }

    public void setForeGroundStateData(ForeGroundStateData foreGroundStateData) {
        this.foreGroundStateData = foreGroundStateData;
    }

    public LightData getLightData() {
        return lightData;
    }

    public void setLightData(LightData lightData) {
        this.lightData = lightData;
    }

    public OrientationData getOrientationData() {
        return orientationData;
    }

    public void setOrientationData(OrientationData orientationData) {
        this.orientationData = orientationData;
    }

    public ProximityData getProximityData() {
        return proximityData;
    }

    public void setProximityData(ProximityData proximityData) {
        this.proximityData = proximityData;
    }

    public TouchData getTouchData() {
        return touchData;
    }

    public void setTouchData(TouchData touchData) {
        this.touchData = touchData;
    }

    public TouchedViewData getTouchedViewData() {
        return touchedViewData;
    }

    public void setTouchedViewData(TouchedViewData touchedViewData) {
        this.touchedViewData = touchedViewData;
    }
}
