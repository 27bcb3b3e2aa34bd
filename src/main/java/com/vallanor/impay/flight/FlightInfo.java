/*
 * Plain bean filled through setters, with every field null until set. Since it is Serializable,
 * like its FlightInfoDetail items, a whole flight can go into an Intent extra when the list
 * implementation is serializable too.
 */
package com.vallanor.impay.flight;

import java.io.Serializable;
import java.util.List;

/**
 * One flight found by the flight query: its number, route, date, times and its cabins.
 */
public class FlightInfo implements Serializable {

	/**
	 * As a flight number, its first two letters select the airline name in
	 * FlightQryInfo.getFlihtName.
	 */
	private String flight;
	private String startCity;
	private String date;
	private String endCity;
	private String go_time;
	private String to_time;
	/**
	 * Null until set, so check it before iterating.
	 */
	private List<FlightInfoDetail> flightInfoDetails;

	public String getFlight() {
		return flight;
	}

	public void setFlight(String flight) {
		this.flight = flight;
	}

	public String getStartCity() {
		return startCity;
	}

	public void setStartCity(String startCity) {
		this.startCity = startCity;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getEndCity() {
		return endCity;
	}

	public void setEndCity(String endCity) {
		this.endCity = endCity;
	}

	public String getGo_time() {
		return go_time;
	}

	public void setGo_time(String go_time) {
		this.go_time = go_time;
	}

	public String getTo_time() {
		return to_time;
	}

	public void setTo_time(String to_time) {
		this.to_time = to_time;
	}

	public List<FlightInfoDetail> getFlightInfoDetails() {
		return flightInfoDetails;
	}

	public void setFlightInfoDetails(List<FlightInfoDetail> flightInfoDetails) {
		this.flightInfoDetails = flightInfoDetails;
	}
}
