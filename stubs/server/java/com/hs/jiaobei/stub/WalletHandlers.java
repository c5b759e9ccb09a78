// Stand-in backend: the teacher's wallet (/teacher/user/getTeacherPrice, /teacher/user/pageTeacherWalletFlowing) and
// withdrawals (/micro/teacherWithdrawal). Tables: "wallets" (teacherId, money in yuan, yiBi = K-coins),
// "walletFlows" (kind 1 money / 2 K-coins, productType = what it was for, state 2 = money out / coins spent, price, time)
// and "withdrawals" (the applications, state 0 waiting, 1 paid, 2 refused).
package com.hs.jiaobei.stub;

import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import static com.hs.jiaobei.stub.StubServer.has;
import static com.hs.jiaobei.stub.StubServer.map;
import static com.hs.jiaobei.stub.StubServer.newest;
import static com.hs.jiaobei.stub.StubServer.str;

class WalletHandlers {

    static void register(final StubServer server) {
        final UserHandlers users = server.users;
        server.on("/teacher/user/getTeacherPrice", call -> {
            JsonObject wallet = wallet(server, users.teacherId(call));
            return map("money", money(wallet).toPlainString(), "yiBi", str(wallet, "yiBi"));
        });
        server.on("/teacher/user/pageTeacherWalletFlowing", call -> {
            // productType 1: the money flows, 2: the K-coin flows
            String kind = call.require("productType");
            List<JsonObject> flows = new ArrayList<>();
            for (JsonObject row : newest(server.rows("walletFlows", f -> has(f, "teacherId", users.teacherId(call)) && has(f, "kind", kind)), "time")) {
                flows.add(StubServer.copy(row, "teacherId", "kind"));
            }
            return server.page(flows, call);
        });
        server.on("/micro/teacherWithdrawal/applicationForWithdrawal", call -> {
            String teacherId = users.teacherId(call);
            JsonObject wallet = wallet(server, teacherId);
            BigDecimal amount;
            try {
                amount = new BigDecimal(call.require("money")).setScale(2, RoundingMode.DOWN);
            } catch (NumberFormatException e) {
                throw new StubServer.Fail(1001, "金额有误");
            }
            if (amount.signum() <= 0) {
                throw new StubServer.Fail(1001, "金额有误");
            }
            if (amount.compareTo(money(wallet)) > 0) {
                throw new StubServer.Fail(1006, "余额不足");
            }
            String time = LocalDateTime.now().format(SpaceHandlers.MINUTES);
            String orderNumber = "TX" + SpaceHandlers.nextId(server, "withdrawals", "id");
            JsonObject withdrawal = new JsonObject();
            withdrawal.addProperty("id", orderNumber.substring(2));
            withdrawal.addProperty("teacherId", teacherId);
            for (String key : new String[]{"name", "bankOfDeposit", "bankBranch", "bankCardNumber"}) {
                withdrawal.addProperty(key, call.require(key));
            }
            withdrawal.addProperty("money", amount.toPlainString());
            withdrawal.addProperty("state", 0);
            withdrawal.addProperty("createdOn", time);
            server.table("withdrawals").add(withdrawal);
            wallet.addProperty("money", money(wallet).subtract(amount).toPlainString());
            JsonObject flow = new JsonObject();
            flow.addProperty("teacherId", teacherId);
            flow.addProperty("kind", 1);
            flow.addProperty("productType", "提现");
            flow.addProperty("state", 2);
            flow.addProperty("price", amount.toPlainString());
            flow.addProperty("orderNumber", orderNumber);
            flow.addProperty("time", time);
            server.table("walletFlows").add(flow);
            return orderNumber;
        });
        server.on("/micro/teacherWithdrawal/pageTeacherWithdrawal", call -> {
            List<JsonObject> records = new ArrayList<>();
            for (JsonObject row : newest(server.where("withdrawals", "teacherId", users.teacherId(call)), "createdOn")) {
                records.add(StubServer.copy(row, "teacherId"));
            }
            return server.page(records, call);
        });
    }

    /** The teacher's wallet; one is opened, empty, the first time it is asked for. */
    private static JsonObject wallet(StubServer server, String teacherId) {
        JsonObject wallet = server.find("wallets", "teacherId", teacherId);
        if (wallet == null) {
            wallet = new JsonObject();
            wallet.addProperty("teacherId", teacherId);
            wallet.addProperty("money", "0");
            wallet.addProperty("yiBi", "0");
            server.table("wallets").add(wallet);
        }
        return wallet;
    }

    private static BigDecimal money(JsonObject wallet) {
        return new BigDecimal(str(wallet, "money")).setScale(2, RoundingMode.DOWN);
    }
}
