/*
 * Groups material lists into two Sturct sections. Each section has a has_new flag and two lists of
 * CreateMaterialData. The class only stores and returns these values, and any section or list
 * stays null if never set.
 */
package com.evneren.gugu.modules.pencel.model;

import java.util.List;

public class CreateSturct {
    /**
     * 云模型
     */
    private Sturct cloudpackage_sturct ;
    /**
     * 自编模型
     */
    private Sturct spdiy_sturct;

    public Sturct getCloudpackage_sturct() {
        return cloudpackage_sturct;
    }

    public void setCloudpackage_sturct(Sturct cloudpackage_sturct) {
        this.cloudpackage_sturct = cloudpackage_sturct;
    }

    public Sturct getSpdiy_sturct() {
        return spdiy_sturct;
    }

    public void setSpdiy_sturct(Sturct spdiy_sturct) {
        this.spdiy_sturct = spdiy_sturct;
    }

    /**
     * A non-static inner class, so creating one in code needs an enclosing CreateSturct instance.
     */
    public class Sturct{
        private int has_new;

        /**
         * Both lists share the element type CreateMaterialData, so each section can hold packages
         * of either list kind.
         */
        private List<CreateMaterialData> cloud_package_list;
        private List<CreateMaterialData> spdiy_package_list;
        public int getHas_new() {
            return has_new;
        }

        public void setHas_new(int has_new) {
            this.has_new = has_new;
        }


        public List<CreateMaterialData> getCloud_package_list() {
            return cloud_package_list;
        }

        public void setCloud_package_list(List<CreateMaterialData> cloud_package_list) {
            this.cloud_package_list = cloud_package_list;
        }

        public List<CreateMaterialData> getSpdiy_package_list() {
            return spdiy_package_list;
        }

        public void setSpdiy_package_list(List<CreateMaterialData> spdiy_package_list) {
            this.spdiy_package_list = spdiy_package_list;
        }

    }
}
