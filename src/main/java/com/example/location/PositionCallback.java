package com.example.location;

import com.example.model.PositionEntity;

/**
 * 定位和逆地理编码的结果
 */
public interface PositionCallback {
	// LocationHelper 定位成功
	void showPosition(PositionEntity pe);

	// AddressFetcher 取到地址
	void savePosition(PositionEntity pe);
}
