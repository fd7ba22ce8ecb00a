// Stand-in station server: taking a waiting order (assign oil/gun, link a tank record).
package stationserver;

class TakeEndpoints {

	static void register(final StationServer server) {
	}
}
