package br.com.zenmeren.movefiles;

import java.util.List;

/**
 * Wrapper para permitir que um arquivo XML possa inserir vários diretórios para
 * dentro de uma mesma aplicação, com suas configurações especiais.
 * 
 */
public class FilesListConfigs {

    /**
     * Definição dos diretórios a serem monitorados.
     */
    private List<Diretorio> diretorios;

    /**
     * Intervalo de verificação para arquivos normais nos diferentes
     * diretórios.
     */
    private Integer intervaloMonitoramento;

    /**
     * Número de threads para processar os diretórios simultaneamente.
     */
    private Integer threads;

    /**
     * Filled by XStream from the root moveFiles element. Any value missing from the XML stays
     * null.
     */
    public Integer getThreads() {
        return threads;
    }

    public void setThreads(Integer threads) {
        this.threads = threads;
    }

    /**
     * Each entry is meant to become one MoveFiles instance.
     */
    public List<Diretorio> getDiretorios() {
        return diretorios;
    }

    public void setDiretorios(List<Diretorio> diretorios) {
        this.diretorios = diretorios;
    }

    public Integer getIntervaloMonitoramento() {
        return intervaloMonitoramento;
    }

    public void setIntervaloMonitoramento(Integer intervaloMonitoramento) {
        this.intervaloMonitoramento = intervaloMonitoramento;
    }

}
