package com.syrobex.inheritance.client;

/**
 * Tracks last processed per-domain seq to ignore out-of-order / duplicate packets.
 */
public final class GuiDomainSeqClientState {
    private GuiDomainSeqClientState(){}
    public enum Domain { CULTIVATION, SKILLS, SECT, PROVIDENCE;
        /**
         * Ids 0 to 3 map in order; any other id gives null and is rejected.
         */
        public static Domain fromId(int id){ return switch(id){case 0-> CULTIVATION;case 1-> SKILLS;case 2-> SECT;case 3-> PROVIDENCE;default-> null;}; }
    }
    /**
     * Plain EnumMap with no synchronization.
     */
    private static final java.util.Map<Domain, Long> LAST = new java.util.EnumMap<>(Domain.class);

    /**
     * @return true if accepted as newest, false if stale/duplicate.
     */
    public static boolean accept(int domainId, long domainSeq){
        Domain d = Domain.fromId(domainId); if (d==null) return false;
        // An unseen domain starts at -1, so seq 0 is accepted first and negative seqs are never
        // accepted.
        long prev = LAST.getOrDefault(d, -1L);
        if (domainSeq <= prev) return false;
        LAST.put(d, domainSeq);
        return true;
    }
    /**
     * Returns -1 for unknown ids and for domains with nothing accepted yet.
     */
    public static long lastSeq(int domainId){ Domain d = Domain.fromId(domainId); return d==null?-1L:LAST.getOrDefault(d, -1L); }
}
