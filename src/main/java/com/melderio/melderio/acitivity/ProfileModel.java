package com.melderio.melderio.acitivity;

/**
 * One student profile, or one attendance row of the quick report (which reuses user_id, rfid,
 * orgid and acayear for date, attendance, in time and out time). Fields start as "".
 */
public class ProfileModel {
    public String user_id = "";
    public String rfid = "";
    public String orgid = "";
    public String acayear = "";
    public String student_name = "";
    public String user_mobile = "";
    public String stu_class = "";
    public String section = "";
    public String gender = "";
    public String user_image = "";

    /**
     * Ignores this instance and returns a new copy of user.
     */
    public ProfileModel addItem(ProfileModel user) {
        ProfileModel copy = new ProfileModel();
        copy.user_id = user.user_id;
        copy.rfid = user.rfid;
        copy.orgid = user.orgid;
        copy.acayear = user.acayear;
        copy.student_name = user.student_name;
        copy.user_mobile = user.user_mobile;
        copy.stu_class = user.stu_class;
        copy.section = user.section;
        copy.gender = user.gender;
        copy.user_image = user.user_image;
        return copy;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getRfid() {
        return rfid;
    }

    public String getOrgid() {
        return orgid;
    }

    public String getAcayear() {
        return acayear;
    }

    public String getStudent_name() {
        return student_name;
    }

    public String getStu_class() {
        return stu_class;
    }

    public String getSection() {
        return section;
    }

    public String getUser_image() {
        return user_image;
    }
}
