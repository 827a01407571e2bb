// Stand-in for the AMap location library: an android.location.Location with the place names
// (province, city, district) of the fix; they are set with the setters or read from the extras
// "province", "city" and "district".
package com.amap.api.location;

import android.location.Location;
import android.os.Bundle;

public class AMapLocation extends Location {

	private String province;
	private String city;
	private String district;

	public AMapLocation(String provider) {
		super(provider);
	}

	public AMapLocation(Location location) {
		super(location);
	}

	public String getProvince() {
		return province != null ? province : extra("province");
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city != null ? city : extra("city");
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getDistrict() {
		return district != null ? district : extra("district");
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	private String extra(String key) {
		Bundle extras = getExtras();
		return extras == null ? null : extras.getString(key);
	}
}
