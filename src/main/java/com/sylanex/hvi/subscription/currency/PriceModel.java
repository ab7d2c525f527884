/*
 * Holds one currency's data: country name, code, symbol, three plan prices, three annual prices
 * and a drawable resource id for its flag. Prices are kept as strings exactly as written, so
 * "1.50" keeps its trailing zero, and nothing here parses or computes them. getPriceList is the
 * data source: it builds a fresh list of 44 hard-coded entries. CurrencyAdapter shows that list in
 * the same order, filters it by code and country, and changes it through addItem and removeItem.
 */
package com.sylanex.hvi.subscription.currency;

import com.sylanex.hvi.R;

import java.util.ArrayList;
import java.util.List;

public class PriceModel {
    private String country;
    private String currency_code;
    private String currency_symbol;
    private String plan1;
    private String plan2;
    private String plan3;
    private String annual1;
    private String annual2;
    private String annual3;
    /**
     * Stays -1 with the no-argument constructor; the adapter passes getFlag straight to
     * ImageView.setImageResource, so any row shown in the list needs a real drawable id.
     */
    private int flag=-1;
    /**
     * Leaves every string null. The adapter's filter calls toUpperCase on the code and, when that
     * misses, on the country, so both must be set before such a model is searched.
     */
    public PriceModel(){

    }
    /**
     * Parameter order differs from field order: flag comes first and country last, and the six
     * prices sit between symbol and country as plan1-3 then annual1-3.
     */
    public PriceModel(int flag,String currency_code,String currency_symbol,String plan1,String plan2,String plan3,String annual1,String annual2,String annual3,String country){
        this.country=country;
        this.currency_code=currency_code;
        this.currency_symbol=currency_symbol;
        this.plan1=plan1;
        this.plan2=plan2;
        this.plan3=plan3;
        this.annual1=annual1;
        this.annual2=annual2;
        this.annual3=annual3;
        this.flag=flag;
    }

    /**
     * Read by the adapter for the row title and, upper-cased, for search matching.
     */
    public String getCurrency_code() {
        return currency_code;
    }

    public void setCurrency_code(String currency_code) {
        this.currency_code = currency_code;
    }

    public String getCurrency_symbol() {
        return currency_symbol;
    }

    public void setCurrency_symbol(String currency_symbol) {
        this.currency_symbol = currency_symbol;
    }

    public String getPlan1() {
        return plan1;
    }

    public void setPlan1(String plan1) {
        this.plan1 = plan1;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public String getPlan2() {
        return plan2;
    }

    public void setPlan2(String plan2) {
        this.plan2 = plan2;
    }

    public String getPlan3() {
        return plan3;
    }

    public void setPlan3(String plan3) {
        this.plan3 = plan3;
    }

    /**
     * Matched by the search only when the code has not already matched.
     */
    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getAnnual1() {
        return annual1;
    }

    public void setAnnual1(String annual1) {
        this.annual1 = annual1;
    }

    public String getAnnual2() {
        return annual2;
    }

    public void setAnnual2(String annual2) {
        this.annual2 = annual2;
    }

    public String getAnnual3() {
        return annual3;
    }

    public void setAnnual3(String annual3) {
        this.annual3 = annual3;
    }

    /**
     * Uses none of this instance's fields, so even a model from the no-argument constructor can
     * supply the list. Each call creates a new ArrayList of new objects. Adding or removing rows
     * through the adapter therefore changes only the list it was given, not the result of the next
     * call.
     */
    public List<PriceModel> getPriceList(){
        List<PriceModel> currencyList=new ArrayList<>();
        // This row has plan values 2, 4 and 6 and annual values 1.50, 3 and 4.50. Rows do not
        // share one ratio: CAD pairs plan 2.50 with annual 1.75, but plan 5 with annual 3.75.
        PriceModel priceModel = new PriceModel(R.drawable.flag_usd,"USD","$","2","4","6","1.50","3","4.50","United States");
        currencyList.add(priceModel);
        priceModel=new PriceModel(R.drawable.flag_cad,"CAD","CA$","2.50","5","7.50","1.75","3.75","5.50","Canada");
        currencyList.add(priceModel);
        // "$" is also the symbol for USD, MXN, COP, ARS, NZD, CLP, GYD, SRD and XCD, so only the
        // code tells these rows apart.
        priceModel=new PriceModel(R.drawable.flag_aud,"AUD","$","3","6","9","2.25","4.50","6.75","Australia");
        currencyList.add(priceModel);
        priceModel=new PriceModel(R.drawable.flag_eur,"EUR","€","1.80","3.60","5.40","1.35","2.70","4.05","European Union");
        currencyList.add(priceModel);
        priceModel=new PriceModel(R.drawable.flag_gbp,"GBP","£","1.50","3","4.50","1.12","2.25","3.37","United Kingdom");
        currencyList.add(priceModel);
        // Plan values do not always rise in equal steps: here they go 1.50, 3, 5. ZAR (35, 70,
        // 100) and MYR (9, 18, 28) do the same, so plan3 cannot be derived from plan1.
        priceModel=new PriceModel(R.drawable.flag_chf,"CHF","Fr","1.50","3","5","1.12","2.25","3.75","Switzerland");
        currencyList.add(priceModel);
        priceModel=new PriceModel(R.drawable.flag_brl, "BRL", "R$", "10", "20", "30", "7.50", "15", "22.50", "Brazil");
        currencyList.add(priceModel);
        priceModel=new PriceModel(R.drawable.flag_mxn, "MXN", "$", "30", "60", "90", "22.50", "45", "67.50", "Mexico");
        currencyList.add(priceModel);
        // Large whole amounts such as 7500 have no thousands separators, as with IDR, VND and PYG
        // below.
        priceModel=new PriceModel(R.drawable.flag_cop, "COP", "$", "7500", "15000", "22500", "5625", "11250", "16875", "Colombia");
        currencyList.add(priceModel);
        priceModel=new PriceModel(R.drawable.flag_bob, "BOB", "Bs", "12", "24", "36", "9", "18", "27", "Bolivia");
        currencyList.add(priceModel);
        priceModel=new PriceModel(R.drawable.flag_ars, "ARS", "$", "1500", "3000", "4500", "1125", "2250", "3375", "Argentina");
        currencyList.add(priceModel);
        priceModel=new PriceModel(R.drawable.flag_zar, "ZAR", "R", "35", "70", "100", "26.25", "52.50", "75", "South Africa");
        currencyList.add(priceModel);
        priceModel=new PriceModel(R.drawable.flag_etb, "ETB", "Br", "100", "200", "300", "75", "150", "225", "Ethiopia");
        currencyList.add(priceModel);
        priceModel=new PriceModel(R.drawable.flag_aed, "AED", "AE$", "7", "14", "21", "5.25", "10.50", "15.75", "United Arab Emirates");
        currencyList.add(priceModel);
        // Some rows use the code itself as the symbol: SAR here, and NGN, MAD, QAR and PHP below.
        priceModel=new PriceModel(R.drawable.flag_sar, "SAR", "SAR", "7", "14", "21", "5.25", "10.50", "15.75", "Saudi Arabia");
        currencyList.add(priceModel);
        priceModel=new PriceModel(R.drawable.flag_ngn, "NGN", "NGN", "2500", "5000", "7500", "1875", "3750", "5625", "Nigeria");
        currencyList.add(priceModel);
        priceModel=new PriceModel(R.drawable.flag_mad, "MAD", "MAD", "15", "35", "55", "11.25", "26.25", "41.25", "Morocco");
        currencyList.add(priceModel);
        priceModel=new PriceModel(R.drawable.flag_qar, "QAR", "QAR", "7", "14", "21", "5.25", "10.50", "15.75", "Qatar");
        currencyList.add(priceModel);
        priceModel=new PriceModel(R.drawable.flag_sgd, "SGD", "S$", "2.50", "5", "7.50", "1.75", "3.75", "5.50", "Singapore");
        currencyList.add(priceModel);
        priceModel=new PriceModel(R.drawable.flag_nzd, "NZD", "$", "3", "6", "9", "2.25", "4.50", "6.75", "New Zealand");
        currencyList.add(priceModel);
        priceModel=new PriceModel(R.drawable.flag_php, "PHP", "PHP", "100", "200", "300", "75", "150", "225", "Philippines");
        currencyList.add(priceModel);
        // Non-ASCII symbols appear here (₹) and below (₫, ₲, ₡); the adapter's row text uses only
        // code and country, so symbols reach the screen only through getCurrency_symbol.
        priceModel=new PriceModel(R.drawable.flag_inr, "INR", "₹", "150", "300", "450", "112.50", "225", "337.50", "India");
        currencyList.add(priceModel);
        priceModel=new PriceModel(R.drawable.flag_idr, "IDR", "Rp", "30000", "60000", "90000", "22500", "45000", "67500", "Indonesia");
        currencyList.add(priceModel);
        priceModel=new PriceModel(R.drawable.flag_vnd, "VND", "₫", "50000", "100000", "150000", "37500", "75000", "112500", "Vietnam");
        currencyList.add(priceModel);
        priceModel=new PriceModel(R.drawable.flag_myr, "MYR", "RM", "9", "18", "28", "6.75", "13.50", "21", "Malaysia");
        currencyList.add(priceModel);
        priceModel=new PriceModel(R.drawable.flag_clp, "CLP", "$", "1800", "3400", "5000", "1350", "2550", "3750", "Chile");
        currencyList.add(priceModel);
        priceModel=new PriceModel(R.drawable.flag_pyg, "PYG", "₲", "15000", "30000", "45000", "11250", "22500", "33750", "Paraguay");
        currencyList.add(priceModel);
        priceModel=new PriceModel(R.drawable.flag_gyd, "GYD", "$", "400", "800", "1200", "300", "600", "900", "Guyana");
        currencyList.add(priceModel);
        priceModel=new PriceModel(R.drawable.flag_uyu, "UYU", "$U", "75", "150", "225", "56.25", "112.50", "168.75", "Uruguay");
        currencyList.add(priceModel);
        priceModel=new PriceModel(R.drawable.flag_srd, "SRD", "$", "60", "120", "180", "45", "90", "135", "Suriname");
        currencyList.add(priceModel);
        priceModel=new PriceModel(R.drawable.flag_pen, "PEN", "S/", "7", "14", "21", "5.25", "10.50", "15.75", "Peru");
        currencyList.add(priceModel);
        priceModel=new PriceModel(R.drawable.flag_pab, "PAB", "B/.", "2", "4", "6", "1.50", "3", "4.50", "Panama");
        currencyList.add(priceModel);
        priceModel=new PriceModel(R.drawable.flag_gtq, "GTQ", "Q", "15", "30", "45", "11.25", "22.50", "33.75", "Guatemala");
        currencyList.add(priceModel);
        priceModel=new PriceModel(R.drawable.flag_bzd, "BZD", "BZ$", "4", "8", "12", "3", "6", "9", "Belize");
        currencyList.add(priceModel);
        priceModel=new PriceModel(R.drawable.flag_jmd, "JMD", "J$", "300", "600", "900", "225", "450", "675", "Jamaica");
        currencyList.add(priceModel);
        priceModel=new PriceModel(R.drawable.flag_hnl, "HNL", "L", "50", "100", "150", "37.50", "75", "112.50", "Honduras");
        currencyList.add(priceModel);
        // Shares the flag_usd drawable with the first row, so both show the same icon. Its country
        // text names a currency, so a search for "dollar" matches this row and no other.
        priceModel=new PriceModel(R.drawable.flag_usd,"XCD", "$", "5", "10", "15", "3.75", "7.50", "11.25", "Eastern Caribbean Dollar");
        currencyList.add(priceModel);
        priceModel=new PriceModel(R.drawable.flag_dop, "DOP", "RD$", "100", "200", "350", "75", "150", "262.50", "Dominican Republic");
        currencyList.add(priceModel);
        priceModel=new PriceModel(R.drawable.flag_bbd, "BBD", "Bds$", "4", "8", "12", "3", "6", "9", "Barbados");
        currencyList.add(priceModel);
        priceModel=new PriceModel(R.drawable.flag_bsd, "BSD", "B$", "2", "4", "6", "1.50", "3", "4.50", "Bahamas");
        currencyList.add(priceModel);
        priceModel=new PriceModel(R.drawable.flag_bmd, "BMD", "BD$", "2", "4", "6", "1.50", "3", "4.50", "Bermuda");
        currencyList.add(priceModel);
        priceModel=new PriceModel(R.drawable.flag_crc, "CRC", "₡", "1000", "2000", "3000", "750", "1500", "2250", "Costa Rica");
        currencyList.add(priceModel);
        priceModel=new PriceModel(R.drawable.flag_kyd, "KYD", "CI$", "1.50", "3", "5", "1.12", "2.25", "3.75", "Cayman Islands");
        currencyList.add(priceModel);
        // Last of the 44 rows; with no query active, the adapter lists them in this order.
        priceModel=new PriceModel(R.drawable.flag_nio, "NIO", "C$", "75", "150", "200", "56.25", "112.50", "150", "Nicaragua");
        currencyList.add(priceModel);
        return currencyList;
    }
}
