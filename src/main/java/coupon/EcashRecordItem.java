package coupon;

/**
 * One e-cash coupon of checkCanUseEcashList; imageUrl holds the image url matched from GetEcashIMG.
 */
public class EcashRecordItem {
    public String ployNo;
    public String ployName;
    public int exchip;
    public int exAmt;
    public String startDate;
    public String endDate;
    public String ployDesc;
    public String usePlace;
    public String note;
    public boolean addAmt;
    public String imageUrl;
}
