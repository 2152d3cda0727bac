/*
 * Serializable Gson model of a user's company allocation: an is_admin flag and a Data object
 * holding two company lists. One list is the companies the user belongs to (key "branch"); the
 * other is the companies the user is authorized for (key "auth"). Data declares its own Company
 * and Branch types, which shadow the package-level ones inside it. The lists therefore hold
 * CompanyAllot.Data.Company objects, which cannot be used where the top-level Company is expected.
 */
package com.nordevan.pellaro.retorfit.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 企业管理
 */
public class CompanyAllot implements Serializable {

    private static final long serialVersionUID = 4947377591206391814L;
    /**
     * Values for isAdmin. A missing is_admin key leaves 0, which reads as a normal employee.
     */
    public static final int IS_ADMIN = 1;// 管理员
    public static final int IS_NORMAL = 0;// 普通员工
    private Data data;
    @SerializedName("is_admin")
    private int isAdmin;

    public Data getData() {
        return data;
    }

    public int getIsAdmin() {
        return isAdmin;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public void setIsAdmin(int isAdmin) {
        this.isAdmin = isAdmin;
    }

    /**
     * As a non-static inner class, Data keeps a hidden reference to its enclosing CompanyAllot,
     * and Java serialization writes that outer object along with it. CompanyAllot is Serializable,
     * so that reference can be written.
     */
    public class Data implements Serializable {

        private static final long serialVersionUID = -1811672378156962296L;
        /**
         * Key "branch" holds whole companies, each with its own branch_list, not single branches.
         */
        @SerializedName("branch")
        private List<Company> belongCompanyList;
        @SerializedName("auth")
        private List<Company> authCompanyList;

        public List<Company> getAuthCompanyList() {
            return authCompanyList;
        }

        public List<Company> getBelongCompanyList() {
            return belongCompanyList;
        }

        public void setAuthCompanyList(List<Company> authCompanyList) {
            this.authCompanyList = authCompanyList;
        }

        public void setBelongCompanyList(List<Company> belongCompanyList) {
            this.belongCompanyList = belongCompanyList;
        }

        /**
         * Shadows the package-level Company for the lists in Data. It reads the same three JSON
         * keys, so the same JSON objects fit either type.
         */
        public class Company implements Serializable {

            private static final long serialVersionUID = 5848474010239585737L;
            @SerializedName("company_name")
            private String companyName;
            @SerializedName("branch_list")
            private List<Branch> branchList;
            @SerializedName("company_id")
            private String companyId;

            public List<Branch> getBranchList() {
                return branchList;
            }

            public String getCompanyId() {
                return companyId;
            }

            public String getCompanyName() {
                return companyName;
            }

            public void setBranchList(List<Branch> branchList) {
                this.branchList = branchList;
            }

            public void setCompanyId(String companyId) {
                this.companyId = companyId;
            }

            public void setCompanyName(String companyName) {
                this.companyName = companyName;
            }

            /**
             * Member class of the nested Company, so branchList above resolves to this Branch
             * rather than the package-level one.
             */
            public class Branch implements Serializable {

                private static final long serialVersionUID = -83339692004640064L;

                @SerializedName("branch_name")
                private String branchName;
                @SerializedName("branch_id")
                private String branchId;

                public String getBranchId() {
                    return branchId;
                }

                public String getBranchName() {
                    return branchName;
                }

                public void setBranchId(String branchId) {
                    this.branchId = branchId;
                }

                public void setBranchName(String branchName) {
                    this.branchName = branchName;
                }
            }
        }


    }
}
