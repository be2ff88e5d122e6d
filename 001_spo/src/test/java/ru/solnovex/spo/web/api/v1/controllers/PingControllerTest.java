/*
 * Tests how the station reads the data centre's answers to its ping. Before each test a JDK
 * HttpServer on a free local port serves the ping path. It answers each request with the next code
 * queued in answers, or 500 once the queue is empty, and a JSON body setting pingPeriod to 30000;
 * after each test the server is stopped. One test drives the /ping endpoint through each answer
 * code. The other enables the data-centre link in settings and calls the ping service directly.
 */
package ru.solnovex.spo.web.api.v1.controllers;

import com.sun.net.httpserver.HttpServer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.Map;

import ru.solnovex.spo.ApiTest;
import ru.solnovex.spo.closed.services.PingService;
import ru.solnovex.spo.enums.DataCenterConnectionStatus;
import ru.solnovex.spo.system.StatusHolder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.http.HttpMethod.POST;
import static org.springframework.http.HttpStatus.CONFLICT;
import static org.springframework.http.HttpStatus.OK;

/** A local HTTP server answers the station's pings with the codes the data centre uses. */
class PingControllerTest extends ApiTest {

    @Autowired
    private PingService pingService;

    @Autowired
    private StatusHolder statusHolder;

    /**
     * Status codes the fake data centre returns, one per request in queue order; each test fills
     * it before making calls.
     */
    private final Deque<Integer> answers = new ArrayDeque<>();
    private HttpServer dataCentre;

    @BeforeEach
    void startDataCentre() throws IOException {
        // Port 0 lets the operating system pick a free port, which port() reads back for the
        // request bodies.
        dataCentre = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        dataCentre.createContext("/spo-dc/closed/api/v1/ping", exchange -> {
            byte[] body = "{\"pingPeriod\":30000}".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            // Each ping consumes one queued code; an empty queue falls back to 500.
            exchange.sendResponseHeaders(answers.isEmpty() ? 500 : answers.poll(), body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        dataCentre.start();
    }

    @AfterEach
    void stopDataCentre() {
        dataCentre.stop(0);
    }

    private String port() {
        return String.valueOf(dataCentre.getAddress().getPort());
    }

    @Test
    void testPingReadsEachAnswerCode() {
        String token = admin();
        // The seven codes line up by index with the seven expected statuses below, e.g. the third
        // request gets 402 and must report WRONG_MAC.
        answers.addAll(List.of(200, 202, 402, 403, 409, 400, 500));
        for (String status : List.of("CONNECTED", "WAITING_FOR_CONNECT", "WRONG_MAC", "BLOCKED", "WRONG_NAME", "VALIDATION_ERROR", "CONNECTION_ERROR")) {
            Map answer = call(POST, API + "/ping", token, Map.of("dcInstanceName", "st", "dcIP", "127.0.0.1", "dcPort", port()), Map.class).getBody();
            assertEquals(status, answer.get("dataCenterConnectionStatus"));
        }
        // An address with only three parts is expected to be refused with a conflict rather than
        // pinged.
        assertEquals(CONFLICT, call(POST, API + "/ping", token, Map.of("dcInstanceName", "st", "dcIP", "1.2.3", "dcPort", port()), String.class).getStatusCode());
    }

    @Test
    void enabledPingSetsTheLinkStatusAndTakesThePeriodOfTheAnswer() {
        String token = admin();
        // Several 403s are queued, so each ping during this test is answered BLOCKED rather than
        // falling back to 500.
        answers.addAll(List.of(403, 403, 403));
        Map<String, Object> enable = Map.of("dcEnabled", true, "dcIp", "127.0.0.1", "dcPort", port(), "dcInstanceName", "st-test");
        assertEquals(OK, call(POST, API + "/settings", token, enable, String.class).getStatusCode());
        try {
            pingService.doPing();
            assertEquals(DataCenterConnectionStatus.BLOCKED, statusHolder.getDataCenterConnectionStatus());
            // The new ping delay is taken from pingPeriod in the answer body, here 30000.
            assertEquals(30000, pingService.getPingDelay().get());
        } finally {
            call(POST, API + "/settings", token, Map.of("dcEnabled", false), String.class);
            pingService.getPingDelay().set(60_000);
        }
    }
}
