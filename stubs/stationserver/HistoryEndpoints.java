// Stand-in station server: the order history endpoints.
package stationserver;

class HistoryEndpoints {

	static void register(final StationServer server) {
	}
}
