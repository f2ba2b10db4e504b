package com.seldanor.sicapp;

// SKELETON: to be completed
public class Verifica1Activity extends FormVerificaActivity {
}
