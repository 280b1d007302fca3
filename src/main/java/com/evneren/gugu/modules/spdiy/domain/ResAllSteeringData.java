/*
 * Carries one resource's metadata plus up to three facing variants, each a turn string paired with
 * an SpDiyCoordinate. getResPartData copies the shared metadata into a new SpDiyResatom, attaches
 * the variant chosen by its type argument together with a direction label, and turns the atom into
 * a PartData through ConversionModelManager.createPartDummyPartData. It returns null when the
 * chosen variant's turn or coordinate is missing. The three named getters are fixed-type
 * shortcuts, and the left-side types reuse the right-side variants.
 */
package com.evneren.gugu.modules.spdiy.domain;

import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.create.game.data.PartData;
import com.evneren.gugu.modules.create.manager.ConversionModelManager;

import java.io.Serializable;

/**
 * 预览获取所有变化数据的单元
 */
public class ResAllSteeringData implements Serializable{

    private static final long serialVersionUID = -3015741389183509850L;
    private String id;
    private int package_id;
    private int category;
    /**
     * Held as an int here but copied into the atom as its decimal String, e.g. 2 becomes "2".
     */
    private int sp_type;
    private String title;
    private String title_thumb;
    private String turn_front;
    private String turn_right_front;
    private String turn_right_back;
    /**
     * Each data_* pairs with the turn_* of the same facing; getResPartData needs both of a pair
     * non-null or returns null for that facing.
     */
    private SpDiyCoordinate data_front;
    private SpDiyCoordinate data_right_front;
    private SpDiyCoordinate data_right_back;


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getPackage_id() {
        return package_id;
    }

    public void setPackage_id(int package_id) {
        this.package_id = package_id;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public int getSp_type() {
        return sp_type;
    }

    public void setSp_type(int sp_type) {
        this.sp_type = sp_type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle_thumb() {
        return title_thumb;
    }

    public void setTitle_thumb(String title_thumb) {
        this.title_thumb = title_thumb;
    }

    public String getTurn_front() {
        return turn_front;
    }

    public void setTurn_front(String turn_front) {
        this.turn_front = turn_front;
    }

    public String getTurn_right_front() {
        return turn_right_front;
    }

    public void setTurn_right_front(String turn_right_front) {
        this.turn_right_front = turn_right_front;
    }

    public String getTurn_right_back() {
        return turn_right_back;
    }

    public void setTurn_right_back(String turn_right_back) {
        this.turn_right_back = turn_right_back;
    }

    public SpDiyCoordinate getData_front() {
        return data_front;
    }

    public void setData_front(SpDiyCoordinate data_front) {
        this.data_front = data_front;
    }

    public SpDiyCoordinate getData_right_front() {
        return data_right_front;
    }

    public void setData_right_front(SpDiyCoordinate data_right_front) {
        this.data_right_front = data_right_front;
    }

    public SpDiyCoordinate getData_right_back() {
        return data_right_back;
    }

    public void setData_right_back(SpDiyCoordinate data_right_back) {
        this.data_right_back = data_right_back;
    }

    @Override
    public String toString() {
        return "ResAllSteeringData{" +
                "id=" + id +
                ", package_id=" + package_id +
                ", category=" + category +
                ", sp_type=" + sp_type +
                ", title='" + title + '\'' +
                ", title_thumb='" + title_thumb + '\'' +
                ", turn_front='" + turn_front + '\'' +
                ", turn_right_front='" + turn_right_front + '\'' +
                ", turn_right_back='" + turn_right_back + '\'' +
                ", data_front=" + data_front +
                ", data_right_front=" + data_right_front +
                ", data_right_back=" + data_right_back +
                '}';
    }

    /**
     * Same as getResPartData(1), so null when turn_front or data_front is missing.
     */
    public PartData getFrontPartData(){
        return getResPartData(1);
    }

    public PartData getRightFrontPartData(){
        return getResPartData(2);
    }

    public PartData getRightBackPartData(){
        return getResPartData(3);
    }

    // type: 1 front, 2 right front, 3 right back, 4 left front (uses right front), 5 left back (uses right back)
    public PartData getResPartData(int type){

            // A new atom is built on every call, and the metadata below is copied before the type
            // is checked, even when the call then returns null.
            SpDiyResatom resatom = new SpDiyResatom();
            resatom.setSp_type(String.valueOf(sp_type));
            resatom.setTitle(title);
            resatom.setTitle_thumb(title_thumb);
            CreateUtils.trace(this, "getResPartData() category==" + category);
            resatom.setCategory(category);
            resatom.setRes_id(id);
            resatom.setPackage_id(package_id);
            // A type outside 1 to 5 matches no case, so the atom reaches createPartDummyPartData
            // with turn, data and direction still unset instead of the method returning null.
            switch (type){
                case 1:
                    if(turn_front != null && data_front != null){
                        resatom.setTurn(turn_front);
                        resatom.setData(data_front);
                        resatom.setDirection("turn_front");
                    }else{
                        CreateUtils.trace(this, "getResPartData() FRONT = null");
                        return null;
                    }
                    break;
                // Identical to case 2, including the turn_right_front label, so the atom built for
                // type 4 is the same as the one for type 2.
                case 4:
                        if(turn_right_front != null && data_right_front != null){
                            CreateUtils.trace(this,"getResPartData() data_right_front = " + data_right_front.toString());
                            resatom.setTurn(turn_right_front);
                            resatom.setData(data_right_front);
                            resatom.setDirection("turn_right_front");
                        }else{
                            CreateUtils.trace(this,"getResPartData() RIGHT_FRONT = null");
                            return null;
                        }

                    break;
                case 2:
                    if(turn_right_front != null && data_right_front != null){
                        CreateUtils.trace(this,"getResPartData() data_right_front = " + data_right_front.toString());
                        resatom.setTurn(turn_right_front);
                        resatom.setData(data_right_front);
                        resatom.setDirection("turn_right_front");
                    }else{
                        CreateUtils.trace(this, "getResPartData() RIGHT_FRONT = null");
                        return null;
                    }
                    break;
                case 5:
                        if(turn_right_back != null && data_right_back != null){
                            // An empty right-back turn is overwritten with turn_front on the field
                            // itself, so the swap persists into later calls and toString while
                            // data_right_back is still used. If turn_front is null the atom gets a
                            // null turn, and later calls with type 3 or 5 return null because the
                            // field is now null.
                            if(turn_right_back.equals("")){
                                this.turn_right_back = turn_front;
                            }
                            resatom.setTurn(turn_right_back);
                            resatom.setData(data_right_back);
                            resatom.setDirection("turn_right_back");
                        }else{
                            CreateUtils.trace(this, "getResPartData() RIGHT_FRONT = null");
                            return null;
                        }
                    break;
                // Same steps as case 5, including the field rewrite when turn_right_back is empty.
                case 3:
                    if(turn_right_back != null && data_right_back != null){
                        if(turn_right_back.equals("")){
                            this.turn_right_back = turn_front;
                        }
                        resatom.setTurn(turn_right_back);
                        resatom.setData(data_right_back);
                        resatom.setDirection("turn_right_back");
                    }else{
                        CreateUtils.trace(this, "getResPartData() RIGHT_FRONT = null");
                        return null;
                    }
                    break;
            }
            // Reached only for a complete variant or an unmatched type; the PartData comes from
            // ConversionModelManager.
            return ConversionModelManager.createPartDummyPartData(resatom);
    }
}
